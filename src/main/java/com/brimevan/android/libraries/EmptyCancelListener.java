/*
 * Cancel listener for the playlist chooser dialog. It keeps the task reference but does nothing on
 * cancel.
 */
package com.brimevan.android.libraries;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
	final PlaylistChooserTask task;
	
	EmptyCancelListener(final PlaylistChooserTask task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
