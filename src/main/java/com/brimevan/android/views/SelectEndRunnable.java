/*
 * Moves a token view's cursor to the end of the given text, using the text's length at the moment
 * the runnable runs, not when it was created.
 */
package com.brimevan.android.views;

import android.text.Editable;

class SelectEndRunnable implements Runnable
{
	final TokenCompleteTextView view;
	final Editable text;

	SelectEndRunnable( TokenCompleteTextView tokenView, Editable editable )
	{
		view = tokenView;
		text = editable;
	}


	@Override
	public void run( )
	{
		view.setSelection( text.length( ) );
	}
}
