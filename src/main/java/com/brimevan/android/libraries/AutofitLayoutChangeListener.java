package com.brimevan.android.libraries;

import android.view.View;

/**
 * Fits the text size again when the view's width changes, since the fit depends on it.
 */
class AutofitLayoutChangeListener implements View.OnLayoutChangeListener {
	final AutofitHelper helper;

	AutofitLayoutChangeListener(AutofitHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft) {
			helper.refitText();
		}
	}
}
