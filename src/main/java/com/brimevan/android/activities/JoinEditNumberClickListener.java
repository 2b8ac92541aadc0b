/*
 * Dialog handler for choosing to edit the number. It logs two analytics events, removes the
 * progress dialog, and asks the input method to show the soft keyboard for the phone number field
 * so the number can be corrected.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.brimevan.android.libraries.Analytics;

class JoinEditNumberClickListener implements DialogInterface.OnClickListener {
    final JoinActivity activity;

    JoinEditNumberClickListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().trackEvent("Join", "Edit Number");
        Analytics.getInstance().logFacebookSimpleEvent("EditNumber");
        activity.dismissProgressDialog();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, so the system may decline to show the keyboard.
        imm.showSoftInput(activity.phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
    }
}
