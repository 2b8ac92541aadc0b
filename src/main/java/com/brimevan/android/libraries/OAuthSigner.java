/*
 * Builds an OAuth 1.0 HMAC-SHA1 Authorization header. Each sign call creates fresh protocol
 * parameters with a new timestamp and nonce, has SignatureBaseBuilder combine them with the form
 * data and URL query into the base string, and signs that with the percent-encoded consumer secret
 * and token secret joined by "&". The Base64 signature is appended after the protocol parameters
 * to form the header value.
 */
package com.brimevan.android.libraries;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * Simple OAuth signer. 
 * 
 */
public class OAuthSigner 
{
	/**
	 * Unique consumer key 
	 */
	private String consumerKey;

	/**
	 * secret key 
	 */
	private String consumerSecret;
	/**
	 * Both start as null: the oauth_token parameter is then left out and the signing key ends with
	 * "&" followed by nothing.
	 */
	private String token = null;
	private String tokenSecret = null;

	/**
	 * Create
	 * 
	 * @param consumerKey
	 * @param consumerSecret
	 */
	public OAuthSigner(String consumerKey, String consumerSecret) 
	{
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * Generates OAuth params
	 */
	private Map buildOAuthParams() {
		Map params = new HashMap();

		params.put("oauth_consumer_key", consumerKey);
		params.put("oauth_signature_method", "HMAC-SHA1");
		// Timestamp in whole seconds; the nonce comes from nanoTime, so calls made close together
		// get different values.
		params.put("oauth_timestamp", Long.toString((System.currentTimeMillis() / 1000)));
		params.put("oauth_nonce", Long.toString(System.nanoTime()));
		params.put("oauth_version", "1.0");

		/* Add token to signature */
		if (token != null) {
			params.put("oauth_token", token);
		}

		return params;
	}
	
	private void appendParam(StringBuilder b, String key, String value) {
		b.append(OAuth.percentEncode(key))
		 .append("=\"")
		 .append(OAuth.percentEncode(value))
		 .append("\"");
	}
	
	/**
	 * Sign HTTP request 
	 * @param method
	 * @param url
	 * @param formdata
	 */
	public String sign(String method, String url, String formdata) throws OAuthMessageSignerException
	{
		// Stays null when anything in the try block throws, because the exception is only printed,
		// so callers can receive null.
		String authHeader = null;
		
		/* Generate OAuth params */
		Map	params = buildOAuthParams();
		
		/* Calculate signature */
		String baseString = new SignatureBaseBuilder(this, params).buildBaseString(method, url, formdata);
		
		try 
		{
			/* Create HMAC-SHA1 instance */
			Mac mac = Mac.getInstance("HmacSHA1");
			
			/* Setup secret key */
			String secretKey = OAuth.percentEncode(consumerSecret) + '&' + (tokenSecret == null ? "" : OAuth.percentEncode(tokenSecret));
			
			// getBytes here and for the base string uses the platform default charset.
			SecretKeySpec spec = new SecretKeySpec(secretKey.getBytes(), mac.getAlgorithm());
			mac.init(spec);

			/* Generate signature */
			byte[] sig = mac.doFinal(baseString.getBytes());
			String signature = new String(Base64.encode(sig, Base64.NO_WRAP));
			
			StringBuilder b = new StringBuilder();
			
			/* Build signature header */
			b.append("OAuth ");
			// Parameter order follows HashMap iteration; each pair is followed by a comma, and the
			// signature is appended last, so the header has no trailing comma, e.g. OAuth
			// oauth_version="1.0",...,oauth_signature="...".
			for (Iterator itr = params.keySet().iterator(); itr.hasNext();) {
				Object key = itr.next();
				Object value = params.get(key);
				appendParam(b, (String) key, (String) value);

				b.append(",");
			}
			appendParam(b, "oauth_signature", signature);
			
			authHeader = b.toString();
						
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return authHeader;
	}

}
