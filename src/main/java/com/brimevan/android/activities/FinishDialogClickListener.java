/*
 * Dialog button handler that finishes the create screen, whichever button it is attached to.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final SongActivityCreate activity;

    FinishDialogClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
