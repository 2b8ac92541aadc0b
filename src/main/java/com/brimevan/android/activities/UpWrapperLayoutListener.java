/*
 * Global-layout listener that, on the first pass, removes itself from the up-wrapper view in the
 * playlist title bar and does nothing else.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;

class UpWrapperLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PlaylistActivity activity;
	UpWrapperLayoutListener(PlaylistActivity activity){
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		ViewUtils.removeOnGlobalLayoutListener(activity.titleBar.findViewById(R.id.up_wrapper), this);
	}
}
