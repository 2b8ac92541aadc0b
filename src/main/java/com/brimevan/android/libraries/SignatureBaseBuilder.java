package com.brimevan.android.libraries;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

/**
 * Builds the OAuth signature base string.
 */
class SignatureBaseBuilder
{
	private Map headerParams;
	final OAuthSigner	owner;

	public SignatureBaseBuilder(final OAuthSigner owner, final Map headerParams)
	{
		this.owner = owner;
		this.headerParams = headerParams;
	}
	
	private void addFormParams(final Collection col, final String useFormData)
	{
		// Null form data adds nothing; for repeated names only the first value is kept.
		if (useFormData != null)
		{
			HttpParameters params = OAuth.decodeForm(useFormData);
			
			for (String name : params.keySet())
			{
			    col.add(new QueryParam(owner, name, params.getFirst(name)));
			}
		}
	}
	
	/**
	 * Strip off the query part and add it to the query params.
	 */
	private String stripQueryParams(Collection col, String urlString)
	{
		// Everything after the first '?' becomes parameters and is cut from the returned URL, so
		// normalizeUrl sees no query.
		int q = urlString.indexOf('?');
		if (q >= 0)
		{
			// Combine the URL query string with the other parameters 
			HttpParameters params = OAuth.decodeForm(urlString.substring(q + 1));
			
			for (String name : params.keySet())
			{
			    col.add(new QueryParam(owner, name, params.getFirst(name)));
			}
			
			urlString = urlString.substring(0, q);
		}
		return urlString;
	}
	
	private void addHeaderParams(final Collection col)
	{
	    for (String key : (Set<String>) headerParams.keySet())
	    {
	       // Every OAuth header value joins the signed parameters.
	       col.add(new QueryParam(owner, key, (String)headerParams.get(key)));
	    }
	}

	private List collectEntries(final Collection col)
	{
		// Maps sorted NormalizedParams back to their QueryParams; null in gives null out.
		List result = col == null ? null : new ArrayList(col.size());
		if (col != null)
		{
			for (final Iterator i = col.iterator(); i.hasNext();)
			{
				NormalizedParam	np = (NormalizedParam) i.next();
				result.add(np.entry);
			}
		}
		return result;
	}

	/**
	 * Percent encode every key and value that is posted to the service
	 * provider, exclude the oauth signature (used for signing), and sort
	 * the result first on key and then on value.
	 *
	 * @param data the parameters
	 * @return normalized parameter string. empty if data was null.
	 * @throws IOException
	 */
	public String normalizeParams(final Collection data)
	throws IOException
	{
		if (data == null)
		{
			return "";
		}

		List encodedParams = new ArrayList(data.size());

		for (Iterator i = data.iterator(); i.hasNext();)
		{
			QueryParam param = (QueryParam) i.next();
			if (!"oauth_signature".equals(param.paramName()))
			{
				encodedParams.add(new NormalizedParam(param));
			}
		}

		// Sort primarily by key and secondarily by value
		Collections.sort(encodedParams);

		return OAuth.formEncode(collectEntries(encodedParams));
	}

	/**
	 * Normalize the given url.
	 * @throws URISyntaxException 
	 */
	public String normalizeUrl(final String url) throws URISyntaxException
	{
		URI uri = new URI(url);
		
		String scheme = uri.getScheme().toLowerCase();
		String authority = uri.getAuthority().toLowerCase();
		
		boolean dropPort = (scheme.equals("http") && uri.getPort() == 80)
				|| (scheme.equals("https") && uri.getPort() == 443);

		if (dropPort)
		{
			// find the last : in the authority
			int index = authority.lastIndexOf(":");
			if (index >= 0)
			{
				authority = authority.substring(0, index);
			}
		}

		String path = uri.getRawPath();
		
		if (path == null || path.length() <= 0)
		{
			path = "/";
			
		}
		// we know that there is no query and no fragment here.
		return scheme + "://" + authority + path;
	}

	/**
	 * 
	 * Construct the signature base string:
	 * 
	 * method + '&' + encode(base-url) + '&' + encode(normalize(parameters))
	 */
	public String buildBaseString(
		final String httpMethod,
		final String baseUrl,
		final String formData) throws OAuthMessageSignerException
	{
	    try {
            // Parameter order here does not matter, since normalizeParams sorts. The method is
            // used as passed, without case change.
            List params = new ArrayList();
            
            addHeaderParams(params);
            addFormParams(params, formData);
            String url = stripQueryParams(params, baseUrl);
            
            return httpMethod
            + '&'
            + OAuth.percentEncode(normalizeUrl(url))
            + '&'
            + OAuth.percentEncode(normalizeParams(params));
        } catch (Exception e) {
            // Any failure, runtime ones included, surfaces as OAuthMessageSignerException.
            throw new OAuthMessageSignerException(e);
        }
	}
}
