package com.brimevan.android.views;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * Keeps the field's objects in step with the tokens left in its text.
 */
class TokenTextWatcher implements TextWatcher
{
	final TokenCompleteTextView view;

	TokenTextWatcher( TokenCompleteTextView tokenView )
	{
		view = tokenView;
	}


	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
	}

	/**
	 * A token whose text was partly deleted goes as a whole (the delete comes back here). Then the
	 * objects are rebuilt from the tokens in text order, and the listener hears of each one that
	 * went.
	 */
	@Override
	public void afterTextChanged( Editable s )
	{
		TokenSpan[] spans = s.getSpans( 0, s.length( ), TokenSpan.class );
		for( TokenSpan span : spans )
		{
			int start = s.getSpanStart( span );
			int end = s.getSpanEnd( span );
			if( end - start < TokenCompleteTextView.TOKEN_TEXT.length( ) )
			{
				s.delete( start, end );
				return;
			}
		}

		ArrayList<Object> removed = new ArrayList<Object>( view.objects );
		view.objects.clear( );
		for( TokenSpan span : spans )
		{
			view.objects.add( span.token );
			removed.remove( span.token );
		}
		if( view.listener != null )
		{
			for( Object token : removed )
			{
				view.listener.onTokenRemoved( token );
			}
		}
	}
}
