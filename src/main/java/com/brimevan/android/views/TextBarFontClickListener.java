/*
 * Advances the font button to the next icon in TextEditBar.fontDrawables on each tap and posts a
 * FontChangedEvent with the new index.
 */
package com.brimevan.android.views;

import android.view.View;
import android.widget.ImageView;

import com.brimevan.android.data.FontChangedEvent;
import com.brimevan.android.libraries.BusProvider;

class TextBarFontClickListener implements View.OnClickListener
{
	final TextEditBar bar;

	TextBarFontClickListener( TextEditBar textEditBar )
	{
		bar = textEditBar;
	}


	@Override
	public void onClick( View view )
	{
	    // fontIndex keeps growing and is wrapped with modulo. The seventh tap gives 7 % 5 = 2, the
	    // third drawable, and the icon and the event use that same index.
	    bar.fontIndex++;
	    ((ImageView)view).setImageResource( TextEditBar.fontDrawables[bar.fontIndex % TextEditBar.fontDrawables.length] );
		BusProvider.getBus( ).post( new FontChangedEvent( bar.fontIndex%TextEditBar.fontDrawables.length ) );
	}
}
