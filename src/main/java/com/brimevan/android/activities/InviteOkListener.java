/*
 * Handles the invite dialog's OK button: logs the event and opens the system chooser for an SMS to
 * the given numbers, with the message filled in as its body.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brimevan.android.libraries.Analytics;
import com.shellanoo.mm.R;

class InviteOkListener implements DialogInterface.OnClickListener {
	final InviteReceiver receiver;
	final String phoneNumbers;
	final String message;
	InviteOkListener(InviteReceiver receiver, String phoneNumbers, String message){
		this.receiver = receiver;
		this.phoneNumbers = phoneNumbers;
		this.message = message;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Analytics.getInstance().trackEvent("Invite Dialog", "OK");
		// The numbers arrive as one string; InviteReceiver joins them with semicolons, so
		// "111;222" addresses both recipients.
		Intent smsIntent  = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumbers));
		smsIntent.putExtra("sms_body", message);
		receiver.activity.startActivity(Intent.createChooser(smsIntent, receiver.activity.getString(R.string.invite_native_title)));
	}
}
