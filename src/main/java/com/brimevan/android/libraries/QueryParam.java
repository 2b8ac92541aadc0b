/*
 * Mutable name and value pair used as a Map.Entry by the signature code. Equality and hash use
 * only name and value, with null handled for both, so the owner signer plays no part in
 * comparisons.
 */
package com.brimevan.android.libraries;

import java.util.Map;

/**
 * Simple Implementation of Map.Entry 
 * 
 */
class QueryParam implements Map.Entry
{
	/**
	 * Stored only; nothing in this class reads it, and it does not affect equals or hashCode.
	 */
	final OAuthSigner owner;
	private final String	 name;
	private String	 value;

	/**
	 * Create entry with the given name and value
	 */
	public QueryParam(final OAuthSigner oAuthSigner, final String name, final String value)
	{
		this.owner = oAuthSigner;
		this.name = name;
		this.value = value;
	}

	public String paramName()
	{
		return name;
	}

	/**
	 * Sets a new value and returns the previous one
	 */
	public String replaceValue(final String value)
	{
		// The return value is computed before finally runs: with value "a", replaceValue("b")
		// returns "a" and leaves "b" stored.
		try
		{
			return this.value;
		}
		finally
		{
			this.value = value;
		}
	}

	public String paramValue()
	{
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		final QueryParam other = (QueryParam) obj;

		if (name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!name.equals(other.name))
		{
			return false;
		}
		
		if (value == null)
		{
			if (other.value != null)
			{
				return false;
			}
		}
		else if (!value.equals(other.value))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public Object getKey()
	{
		return this.paramName();
	}

	@Override
	public Object getValue()
	{
		return this.paramValue();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Standard 31-based combination with null counted as 0, consistent with equals.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	@Override
	public Object setValue(final Object obj)
	{
		// A non-String argument makes the cast throw ClassCastException.
		return this.replaceValue((String) obj);
	}
	
	@Override
	public String toString()
	{
		return this.paramName() + "=" + this.paramValue();
	}
}
