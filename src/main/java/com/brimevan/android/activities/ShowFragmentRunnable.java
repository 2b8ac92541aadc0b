/*
 * Asks UiUtils to show the rate dialog, if needed, through the library activity's support fragment
 * manager.
 */
package com.brimevan.android.activities;

import com.brimevan.android.libraries.UiUtils;

class ShowFragmentRunnable implements Runnable {
	final LibraryActivity activity;
	ShowFragmentRunnable(LibraryActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		UiUtils.showRateDialogIfNeeded(activity.getSupportFragmentManager());
	}
}
