package com.brimevan.android.activities;

import android.content.DialogInterface;

/**
 * Retry button handler that cancels the dialog and clears the activity's input focus; it does not
 * resend or save anything itself.
 */
class AddContactRetryListener implements DialogInterface.OnClickListener {

    final AddContactActivity activity;

    AddContactRetryListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        activity.clearInputFocus();
    }
}
