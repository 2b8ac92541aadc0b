package com.brimevan.android.views;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Passes a delete with nothing typed after the tokens to the field, which drops a whole token
 * rather than a character of its text.
 */
class TokenInputConnection extends InputConnectionWrapper
{
	final TokenCompleteTextView view;

	TokenInputConnection( TokenCompleteTextView tokenView, InputConnection target, boolean mutable )
	{
		super( target, mutable );
		view = tokenView;
	}


	@Override
	public boolean deleteSurroundingText( int beforeLength, int afterLength )
	{
		if( view.deleteToken( ) )
		{
			return true;
		}
		return super.deleteSurroundingText( beforeLength, afterLength );
	}
}
