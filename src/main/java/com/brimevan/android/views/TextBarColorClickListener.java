/*
 * Listener shared by every colour swatch in TextEditBar. It posts a ColorSelectedEvent carrying
 * the tapped swatch's tag, which is that swatch's hex colour string.
 */
package com.brimevan.android.views;

import android.view.View;

import com.brimevan.android.data.ColorSelectedEvent;
import com.brimevan.android.libraries.BusProvider;

class TextBarColorClickListener implements View.OnClickListener
{
	final TextEditBar bar;

	TextBarColorClickListener( TextEditBar textEditBar )
	{
		bar = textEditBar;
	}


	@Override
	public void onClick( View view )
	{
		BusProvider.getBus( ).post( new ColorSelectedEvent( view.getTag( ).toString( ) ) );
	}
}
