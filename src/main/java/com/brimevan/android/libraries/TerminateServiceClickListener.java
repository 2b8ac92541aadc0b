/*
 * Dialog button listener that sends the terminate action to MusicAudioServiceForground through
 * startService, whichever button was pressed. The dialog itself is not dismissed here.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brimevan.android.services.MusicAudioServiceForground;

final class TerminateServiceClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	TerminateServiceClickListener(final Context context) {
		this.context = context;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		context.startService(new Intent(context, MusicAudioServiceForground.class)
		.setAction("com.shellanoo.mm.ACTION_TERMINATE"));
	}
}
