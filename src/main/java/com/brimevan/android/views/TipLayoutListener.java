/*
 * One-time layout callback for TipDialogFragment. Once the tip view is laid out, it picks which
 * arrow to show from the anchor gravity and positions that arrow through updateArrowPosition.
 */
package com.brimevan.android.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brimevan.android.libraries.ViewUtils;

class TipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final TipDialogFragment dialog;

	TipLayoutListener( TipDialogFragment tipDialogFragment )
	{
		dialog = tipDialogFragment;
	}


	@Override
	public void onGlobalLayout( )
	{
		// Removed first because updateArrowPosition sets layout params, which requests another
		// layout and would call this listener again.
		ViewUtils.removeOnGlobalLayoutListener( dialog.tipView, this );
		FrameLayout.LayoutParams arrowLayeParams;
		// A TOP anchor shows the up arrow and hides the down arrow. Every other case, including a
		// null tip, does the reverse.
		if( dialog.tipType != null
				&& dialog.tipType.anchorId == Gravity.TOP )
		{
		    if( dialog.arrowDown != null )
			dialog.arrowDown.setVisibility( View.GONE );
		    if( dialog.arrowUp != null )
			dialog.arrowUp.setVisibility( View.VISIBLE );
		    // The visible arrow's params are passed on and later applied to both arrows.
		    arrowLayeParams = (android.widget.FrameLayout.LayoutParams) dialog.arrowUp.getLayoutParams( );
		}
		else
		{
		    if( dialog.arrowUp != null )
			dialog.arrowDown.setVisibility( View.VISIBLE );
		    if( dialog.arrowDown != null )
			dialog.arrowUp.setVisibility( View.GONE );
		    arrowLayeParams = (android.widget.FrameLayout.LayoutParams) dialog.arrowDown.getLayoutParams( );
		}
		dialog.updateArrowPosition( arrowLayeParams );
	}
}
