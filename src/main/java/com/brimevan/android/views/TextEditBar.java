/*
 * Editing bar with a done label, a font button and a row of colour swatches. It reports the user's
 * choices only by posting events on the bus through its click listeners. The constructor inflates
 * the layout, sizes the swatches from the theme, builds one swatch per colour and wires the
 * listeners. fontIndex is the only state it shares with a listener, and TextBarFontClickListener
 * advances it.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shellanoo.mm.R;

public class TextEditBar
		extends LinearLayout
{
	/**
	 * Font button icons in cycle order. The index posted in a FontChangedEvent is a position in
	 * this array.
	 */
	static final int[] fontDrawables = new int[] {
			R.drawable.font_r_con,
			R.drawable.font_r_thin,
			R.drawable.font_blackout,
			R.drawable.font_lobster,
			R.drawable.font_val };
	/**
	 * Each entry is parsed by Color.parseColor in #AARRGGBB form and is also stored as that
	 * swatch's tag, so the same string reaches ColorSelectedEvent.
	 */
	private static final String[] colorHexValues = {
		"#FFFFFFFF", "#FF000000", "#FF505050", "#FF808080", "#FFBBBBBB",
		"#FF9BE2FF", "#FF00A4E3", "#FF2181F7", "#FF0049A3", "#FF6D3E91", "#FFA25BD9",
		"#FFFF94E2", "#FFF361B8", "#FFDF0084", "#FFC60046", "#FF9E0B0F",
		"#FFFF000A", "#FFFC3D39", "#FFFF7875", "#FFFFBA7C", "#FFFF7E37", "#FFF26522", "#FFCB4100", "#FF4E2702", "#FF754C24", "#FF946F49", "#FFC69C6D",
		"#FFFFEA75", "#FFFFE400", "#FFFFCC00", "#FFFFBA00",
		"#FF008435", "#FF00A651", "#FF8DC63F", "#FFC3EF6F" };

	private TextView doneView;
	private ImageView fontsView;
	private ViewGroup colorsWrapper;
	/**
	 * Counts font button taps and is never reset here. Readers wrap it with modulo
	 * fontDrawables.length.
	 */
	int fontIndex = 0;
	private float swatchSize;

	public TextEditBar( Context context )
	{
		super( context );
		initViews( context );
	}

	private void initViews( Context context )
	{
		inflate( context, R.layout.view_text_bar, this );
		doneView = (TextView) findViewById( R.id.tv_done );
		fontsView = (ImageView) findViewById( R.id.iv_fonts );
		colorsWrapper = (ViewGroup) findViewById( R.id.colors_wrapper );

		TypedValue tv = new TypedValue( );
		// Swatches are squares as tall as the theme's action bar. If the attribute does not
		// resolve, swatchSize stays 0.
		if( context.getTheme( ).resolveAttribute( android.R.attr.actionBarSize, tv, true ) )
		{
			swatchSize = TypedValue.complexToDimensionPixelSize( tv.data, getResources( ).getDisplayMetrics( ) );
		}
		// Must come after the size lookup, because addColorSwatches reads swatchSize.
		addColorSwatches( context );

		doneView.setOnClickListener( new TextBarDoneClickListener( this ) );
		fontsView.setOnClickListener( new TextBarFontClickListener( this ) );

		doneView.setBackgroundColor( Color.BLACK );
		fontsView.setBackgroundColor( Color.BLACK );
	}

	private void addColorSwatches( Context context )
	{
		// All swatches share this one params object, so they all get the same square size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( (int) swatchSize, (int) swatchSize );

		TextBarColorClickListener listener = new TextBarColorClickListener( this );
		int size = colorHexValues.length;
		for( int i = 0; i < size; i++ )
		{
			final View swatch = new View( context );
			swatch.setLayoutParams( params );
			swatch.setBackgroundColor( Color.parseColor( colorHexValues[ i ] ) );
			swatch.setTag( colorHexValues[ i ] );
	        swatch.setOnClickListener( listener );
			// Every swatch gets the same spoken description.
			swatch.setContentDescription( getResources( ).getString( R.string.speak_color_picker ) );
			colorsWrapper.addView( swatch );
		}
	}
}
