/*
 * Scroller that eases out with a decelerate interpolator and replaces every duration passed to
 * startScroll with 200 ms, so every scroll started through it runs at one speed.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class FixedDurationScroller
    extends Scroller
{
    final ScrollerViewPager pager;

    public FixedDurationScroller(ScrollerViewPager pager, Context context )
	{
		super( context, new DecelerateInterpolator( ) );
		this.pager = pager;
	}




	/**
	 * Whatever duration the caller asks for, whether 50 ms or 600 ms, the animation still takes
	 * 200 ms.
	 */
	@Override
	public void startScroll( int startX, int startY, int dx, int dy, int duration )
	{
		// Set scroll duration to a fixed value
		super.startScroll( startX, startY, dx, dy, 200 );
	}
}
