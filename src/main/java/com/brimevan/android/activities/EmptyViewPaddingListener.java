/*
 * Runs once after layout to push the playlist list's empty view down so its content starts about a
 * third of the way down the screen, measured from the top of the root view.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

class EmptyViewPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PlaylistActivity activity;
	EmptyViewPaddingListener(PlaylistActivity activity){
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		// Unregisters first so the padding is added only once; each later layout pass would
		// otherwise add it again.
		ViewUtils.removeOnGlobalLayoutListener(activity.rootView, this);

		View emptyView = activity.listView.getEmptyView();
		float screenHeight = (float)(ViewUtils.getDisplayMetrics(activity).heightPixels);
		float emptyTop = screenHeight / 3;

		int[] location = new int[2];
		activity.rootView.getLocationOnScreen(location);
		int statusBarSize = ViewUtils.getStatusBarHeight(activity);
		// With a 1920-pixel screen (640 a third down), the root at y 100 and a 60-pixel status
		// bar, 480 pixels are added to the existing top padding. Left, right and bottom padding
		// are set to 0.
		emptyTop -= location[1] + statusBarSize;

		emptyView.setPadding(0, (int)emptyTop + emptyView.getPaddingTop(), 0, 0);
	}
}
