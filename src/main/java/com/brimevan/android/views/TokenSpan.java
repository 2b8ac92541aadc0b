package com.brimevan.android.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * Draws a token's view in place of its text.
 */
class TokenSpan extends ReplacementSpan
{
	final View view;
	final Object token;

	TokenSpan( View tokenView, Object object )
	{
		view = tokenView;
		token = object;
	}


	/**
	 * Measured again each time, since selecting a token changes its view.
	 */
	private void layoutView( )
	{
		int unspecified = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
		view.measure( unspecified, unspecified );
		view.layout( 0, 0, view.getMeasuredWidth( ), view.getMeasuredHeight( ) );
	}

	@Override
	public int getSize( Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm )
	{
		layoutView( );
		if( fm != null )
		{
			// The line is as tall as the token, which sits on the text's bottom
			fm.ascent = fm.descent - view.getMeasuredHeight( );
			fm.top = fm.ascent;
		}
		return view.getMeasuredWidth( );
	}

	@Override
	public void draw( Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint )
	{
		layoutView( );
		canvas.save( );
		canvas.translate( x, bottom - view.getHeight( ) );
		view.draw( canvas );
		canvas.restore( );
	}
}
