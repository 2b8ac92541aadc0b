/*
 * Switches the pager when a tab in the strip is tapped. For four pairs of old and new tab,
 * identified by MessageStatus values, it feeds the pager a synthetic drag across the full screen
 * width instead of jumping straight there. Every other pair uses setCurrentItem. Afterwards it
 * posts a TabReclickedEvent on the bus if the tapped position is now the pager's current item.
 */
package com.brimevan.android.views;

import android.view.MotionEvent;
import android.view.View;

import com.brimevan.android.MMApplication;
import com.brimevan.android.data.TabReclickedEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageStatus;

class TabClickHandler implements View.OnClickListener
{
	final PagerSlidingTabStrip tabStrip;
	/**
	 * Index of the tab this handler was created for.
	 */
	final int position;

	TabClickHandler( PagerSlidingTabStrip strip, int i )
	{
		this.tabStrip = strip;
		this.position = i;
	}



	@Override
	public void onClick( View v )
	{
		int oldPos = tabStrip.pager.getCurrentItem( );
		// Drags run horizontally at half the screen height. On a 1080 by 1920 screen that is y
		// 960, with x going from 0 to 1080.
		int yPos = MMApplication.getAppContext( ).getResources( ).getDisplayMetrics( ).heightPixels / 2;
		int mScreenWidth = MMApplication.getAppContext( ).getResources( ).getDisplayMetrics( ).widthPixels;
		// Left-to-right drag: down at x 0, then move and up at the screen width.
		MotionEvent actionDown = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_DOWN, 0, yPos, 0 );
	MotionEvent actionMove = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_MOVE, mScreenWidth, yPos, 0 );
	MotionEvent actionUp = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_UP, mScreenWidth, yPos, 0 );
	// Right-to-left drag: down at the screen width, then move and up at x 0.
	MotionEvent actionDown1 = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_DOWN, mScreenWidth, yPos, 0 );
	MotionEvent actionMove2 = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_MOVE, 0, yPos, 0 );
	MotionEvent actionUp1 = MotionEvent.obtain( System.currentTimeMillis( ), System.currentTimeMillis( ),
												MotionEvent.ACTION_UP, 0, yPos, 0 );
		// DELIVERED to SENT and SENT to PENDING use the left-to-right drag. SENT to DELIVERED and
		// PENDING to SENT use the right-to-left drag.
		if( oldPos == MessageStatus.DELIVERED.intValue( ) && position == MessageStatus.SENT.intValue( ) )
		{
			tabStrip.pager.onTouchEvent( actionDown );
		tabStrip.pager.onTouchEvent( actionMove );
		tabStrip.pager.onTouchEvent( actionUp );
	}
	else if( oldPos == MessageStatus.SENT.intValue( ) && position == MessageStatus.DELIVERED.intValue( ) )
	{
		tabStrip.pager.onTouchEvent( actionDown1 );
		tabStrip.pager.onTouchEvent( actionMove2 );
		tabStrip.pager.onTouchEvent( actionUp1 );
	}
	else if( oldPos == MessageStatus.PENDING.intValue( ) && position == MessageStatus.SENT.intValue( ) )
	{
		tabStrip.pager.onTouchEvent( actionDown1 );
		tabStrip.pager.onTouchEvent( actionMove2 );
		tabStrip.pager.onTouchEvent( actionUp1 );
	}
	else if( oldPos == MessageStatus.SENT.intValue( ) && position == MessageStatus.PENDING.intValue( ) )
	{
		tabStrip.pager.onTouchEvent( actionDown );
		tabStrip.pager.onTouchEvent( actionMove );
		tabStrip.pager.onTouchEvent( actionUp );
	}
	else
	{
		// Any other pair, including a tap on the tab that is already current, jumps straight to
		// the position.
		tabStrip.pager.setCurrentItem( position );
	}

		// Dispatch tap event if necessary
		if( position == tabStrip.pager.getCurrentItem( ) )
		{
			// Posted only when the pager now shows the tapped tab. The last argument is true when
			// that tab was already current before the tap.
			BusProvider.getBus( ).post( new TabReclickedEvent( tabStrip.getTag( ), position, position == oldPos ) );
		}
	}
}
