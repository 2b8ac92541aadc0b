package com.brimevan.android.views;

import android.text.InputFilter;
import android.text.Spanned;

class TokenInputFilter implements InputFilter
{
	final TokenCompleteTextView view;

	TokenInputFilter( TokenCompleteTextView tokenView )
	{
		view = tokenView;
	}


	/**
	 * Returning "" drops the typed input, and returning null keeps it unchanged.
	 */
	@Override
	public CharSequence filter( CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd )
	{
		// Prevent user from typing new objects if max is reached
		if( view.tokenLimit != -1 && view.objects.size( ) == view.tokenLimit )
		{
			return ""; //Returning a blank string deletes the input
		}

		// Check to see if the user has entered one of our splitting characters
		if( source.length( ) == 1 )
		{
			for( char splitChar : ( (TokenCompleteTextView) view ).splitChar )
			{
				if( source.charAt( 0 ) == splitChar )
				{
					//The user's last input was a splitting character, perform completion
					view.performCompletion( );
					//Skip the splitting character from input
					return "";
				}
			}
		}


		// An edit that would delete part of the prefix is replaced by that same prefix text, so
		// the prefix stays in place.
		if( destStart < view.prefix.length( ) &&
				destEnd == view.prefix.length( ) )
		{
			return view.prefix.substring( destStart, destEnd );
		}

		return null;
	}
}
