/*
 * Runs once after layout to set the tab strip's top margin to the action bar view's height, which
 * is only known once layout has run.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.brimevan.android.libraries.ViewUtils;

class TopMarginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final LibraryActivity activity;
	TopMarginLayoutListener(LibraryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Unregisters first so the margin is set only once.
		ViewUtils.removeOnGlobalLayoutListener(activity.tabStrip, this);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.tabStrip.getLayoutParams();
		layoutParams.topMargin = activity.abView.getHeight();
		// The new margin takes effect only after the layout is redone.
		activity.tabStrip.requestLayout();
	}
}
