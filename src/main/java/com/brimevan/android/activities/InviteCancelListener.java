/*
 * Handles the invite dialog's Cancel button: logs a Cancel event, queues a request that cancels
 * the local invite for the given numbers and message id, then closes the dialog.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.request.LocalInviteCancelRequest;

import org.json.JSONArray;

class InviteCancelListener implements DialogInterface.OnClickListener {
	final InviteReceiver receiver;
	final JSONArray numbers;
	final Intent intent;
	InviteCancelListener(InviteReceiver receiver, JSONArray numbers, Intent intent){
		this.receiver = receiver;
		this.numbers = numbers;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Analytics.getInstance().trackEventWithLabel("Join", "Invite Dialog", "Cancel");
		// Reads the id from the broadcast intent that opened the dialog; without that extra, -1 is
		// used and sent as the string "-1".
		final long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1L);
		MMApplication.getRequestQueue().add(LocalInviteCancelRequest.cancelLocalInvite(numbers, String.valueOf(messageId)));
		dialog.dismiss();

	}
}
