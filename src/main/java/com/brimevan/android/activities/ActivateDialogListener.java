/*
 * Dialog button handler that starts a new send of the activation code for the activity's user and
 * records when that send was asked for.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.request.SendActivationRequest;

class ActivateDialogListener implements DialogInterface.OnClickListener {
  final ActivateNumberActivity activity;

  ActivateDialogListener(ActivateNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The progress dialog goes up before the request is queued.
    activity.showProgressDialog(null, null);
    // commit writes the send time to storage before the request is queued.
    AppPreferences.getPrefs().edit().putLong("ACTIVATE_CODE_TIME", System.currentTimeMillis()).commit();
    activity.requestQueue
        .add(SendActivationRequest.create(activity.userId, new ProfileSuccessListener(this), new ProfileErrorListener(this)));
  }
}
