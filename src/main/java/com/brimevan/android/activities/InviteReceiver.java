/*
 * Handles an invite broadcast for the library screen. It reads a JSON payload from the "sms"
 * extra, with a "numbers" array and a "message" string, and looks up contact names for those
 * numbers in the local contacts table. If none match, the local invite is canceled at once.
 * Otherwise it shows a non-cancelable dialog naming the matched contacts, whose yes button opens
 * an SMS to all numbers (InviteOkListener) and whose no button cancels the invite
 * (InviteCancelListener). The dialog is built on the activity's shared dialogBuilder.
 */
package com.brimevan.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;

import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.request.LocalInviteCancelRequest;
import com.shellanoo.mm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InviteReceiver extends BroadcastReceiver {
	final LibraryActivity activity;
	InviteReceiver(LibraryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		Log.e("jordan","onReceive ");
		// A missing id extra becomes -1, which is passed on to the cancel request.
		final long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1L);
		JSONObject messageJson = null;
		try {
			messageJson = new JSONObject(intent.getStringExtra("sms"));
			final JSONArray registeredJsonNumbersArray = (JSONArray) messageJson.get("numbers");

			// Joins the numbers with commas and no spaces: [111, 222] gives "111,222".
			String numberStr = "";
			for (int i = 0; i < registeredJsonNumbersArray.length(); i++) {
				numberStr += registeredJsonNumbersArray.get(i);
				if (i != registeredJsonNumbersArray.length() - 1) {
					numberStr += ",";
				}
			}

			// One bound query argument per number
			String[] queryArgs = new String[registeredJsonNumbersArray.length()];
			// One "?" per number, comma-separated: two numbers give "?,?", bound to queryArgs in
			// the same order.
			String placeholders = "";
			for (int i = 0; i < queryArgs.length; i++) {
				queryArgs[i] = String.valueOf(registeredJsonNumbersArray.get(i));
				placeholders += (i == 0) ? "?" : ",?";
			}
			
			MmDatabaseHelper dbHelper = MmDatabaseHelper.getInstance();
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			String registeredNames = "";
			if (db != null) {
				Cursor cursor = null;
				try {
					// Only numbers with a matching contacts row add a name, so the names can be
					// fewer than the numbers.
					cursor = db.rawQuery("SELECT name FROM contacts WHERE number IN ("
							+ placeholders + ")", queryArgs);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String name = cursor.getString(0);
							if (!registeredNames.equals("")) {
								// if we already have a name, add a comma for correct formatting
								registeredNames += ", " + name;
							}
							else {
								registeredNames += name;
							}
						}

					}
				} finally {
					// Closing in finally releases the cursor even if reading a row throws.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			// Empty means no row matched, or the database could not be opened.
			if (registeredNames.equals("")) {
				// None of the numbers matched a known contact. Cancel the invite.
				MMApplication.getRequestQueue().add(LocalInviteCancelRequest.cancelLocalInvite(registeredJsonNumbersArray, String.valueOf(messageId)));
			} else {
				// Build the alert dialog.
				String smsRecipientsStr = numberStr.replace(",", ";");
				// Read only on the dialog path; a missing or non-string "message" fails here after
				// the lookup, and a JSONException is caught below.
				final String message = (String) messageJson.get("message");

				// The plural string is chosen when more than one number was sent, even if only one
				// of them matched a contact. The names are formatted into an HTML string resource.
				activity.dialogBuilder
						.setMessage(Html.fromHtml(activity.getString((registeredJsonNumbersArray.length() > 1) ? R.string.message_invite_body_plural : R.string.message_invite_body_single, registeredNames)))
						.setCancelable(false)
						.setPositiveButton(activity.getString(R.string.button_yes_button), new InviteOkListener(this, smsRecipientsStr, message))
						.setNegativeButton(activity.getString(R.string.button_no_no_button), new InviteCancelListener(this, registeredJsonNumbersArray, intent));
				activity.dialogBuilder.create().show();
			}
		} catch (JSONException e) {
			// On bad JSON the error is only printed; no dialog is shown and no cancel request is
			// queued.
			e.printStackTrace();
		}
	}	
}
