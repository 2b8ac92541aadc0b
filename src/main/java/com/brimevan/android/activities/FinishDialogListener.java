/*
 * Dialog button handler that closes the SongActivityCreate screen by calling finish, whichever
 * button was pressed.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final SongActivityCreate activity;

    FinishDialogListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
