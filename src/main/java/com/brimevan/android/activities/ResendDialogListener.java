/*
 * Dialog button handler that drops the current activation attempt and returns the user to the join
 * screen to enter the number again.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.brimevan.android.libraries.AppPreferences;
import com.shellanoo.mm.R;

class ResendDialogListener implements DialogInterface.OnClickListener {
  final ActivateNumberActivity activity;

  ResendDialogListener(ActivateNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    // Any running call-me countdown is cancelled and its field cleared, so the timer stops before
    // the activity finishes.
    if (activity.callMeTimer != null) {
      activity.callMeTimer.cancel();
      activity.callMeTimer = null;
    }
    // The stored timer and resend start values are removed, so the next attempt starts without
    // them.
    AppPreferences.removePref("mm:callme:timer");
    AppPreferences.removePref("mm:resend:start");

    AppPreferences.getPrefs().edit()
    .putString("PASSED_JOIN", Boolean.toString(false))
    .putBoolean("CALL_ME_COUNTDOWN_ENDED", false)
    .commit();

    // Number and country code are read from preferences first and fall back to the extras this
    // activity was started with.
    activity.startActivity(new Intent(activity, JoinActivity.class)
        .putExtra("com.shellanoo.mm.EXTRA_NUMBER",
            AppPreferences.getStringPref("USER_NUMBER",
                activity.getIntent().getExtras().getString("com.shellanoo.mm.EXTRA_NUMBER")))
        .putExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE",
            AppPreferences.getStringPref("COUNTRY_CODE",
                activity.getIntent().getExtras().getString("com.shellanoo.mm.EXTRA_COUNTRY_CODE"))));
    // The activity finishes so it does not stay under the join screen.
    activity.finish();
    activity.overridePendingTransition(R.anim.back_anim_enter, R.anim.back_anim_exit);
  }
}
