/*
 * Wraps a QueryParam with a precomputed percent-encoded "name value" string used for sorting and
 * printing. Because a space sorts below every character that percent encoding produces, sorting by
 * this string orders by encoded name first and then by encoded value.
 */
package com.brimevan.android.libraries;

import oauth.signpost.OAuth;

/**
 * A class for normalizing Parameters. 
 */
class NormalizedParam implements Comparable 
{
	final QueryParam entry;
	private final String	 encoded;

	NormalizedParam(final QueryParam entry)
	{
		this.entry = entry;
		String name = toStringOrNull(entry.paramName());
		String value = toStringOrNull(entry.paramValue());
		// Example: name "b" with value "x y" encodes as "b x%20y"; comparison is plain string
		// order, so value "10" sorts before "2".
		this.encoded = OAuth.percentEncode(name) + ' ' +
		OAuth.percentEncode(value);
	}

	private static String toStringOrNull(final String aObject)
	{
		return (aObject == null) ? null : aObject.toString();
	}
	
	public int compareEncoded(final NormalizedParam obj)
	{
		return this.encoded.compareTo(obj.encoded);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final Object obj)
	{
		// Any object that is not a NormalizedParam makes this cast throw ClassCastException.
		return compareEncoded((NormalizedParam) obj);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return encoded;
	}
}
