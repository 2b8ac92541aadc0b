/*
 * When run, adds one object as a token, passing its text to addObject. A null item is skipped, and
 * so is an object the view already holds unless duplicates are allowed.
 */
package com.brimevan.android.views;

class TokenAddRunnable implements Runnable
{
	final TokenCompleteTextView view;
	final Object item;
	final CharSequence text;

	TokenAddRunnable( TokenCompleteTextView tokenView, Object o, CharSequence sequence )
	{
		view = tokenView;
		item = o;
		text = sequence;
	}


	@Override
	public void run( )
	{
		if( item != null )
		{
			// Don't add duplicates
			if( view.allowDuplicates || !view.objects.contains( item ) )
			{
				view.addObject( item, text );

				// The cursor moves to the end of the text only while the view has focus.
				if( view.getText( ) != null && view.isFocused( ) )
				{
					view.setSelection( view.getText( ).length( ) );
				}
			}
		}
	}
}
