package com.brimevan.android.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the dialog and then has the activity clear input focus,
 * whichever button index was pressed.
 */
class AddContactDialogCancelListener implements DialogInterface.OnClickListener {
    final AddContactActivity activity;
    AddContactDialogCancelListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        activity.clearInputFocus();
    }
}
