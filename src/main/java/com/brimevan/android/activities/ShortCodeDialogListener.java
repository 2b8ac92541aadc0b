package com.brimevan.android.activities;

import android.content.DialogInterface;

/**
 * OK on the short-code dialog: closes it and starts the code entry again from the first digit.
 */
class ShortCodeDialogListener implements DialogInterface.OnClickListener {
    final ActivateNumberActivity activity;

    ShortCodeDialogListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.clearCode();
    }
}
