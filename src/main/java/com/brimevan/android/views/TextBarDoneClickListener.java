/*
 * Listener for TextEditBar's done label. Each tap posts a TextBarDoneEvent on the bus and does
 * nothing else.
 */
package com.brimevan.android.views;

import android.view.View;

import com.brimevan.android.data.TextBarDoneEvent;
import com.brimevan.android.libraries.BusProvider;

class TextBarDoneClickListener implements View.OnClickListener
{
    final TextEditBar bar;

    TextBarDoneClickListener( TextEditBar textEditBar )
    {
        bar = textEditBar;
    }


    @Override
    public void onClick( View v )
    {
        BusProvider.getBus( ).post( new TextBarDoneEvent( ) );
    }
}
