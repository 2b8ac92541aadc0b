/*
 * Dialog button handler for the retry prompt on the join screen; it cancels the dialog and
 * performs no retry itself.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class JoinRetryCancelListener implements DialogInterface.OnClickListener {
    final JoinActivity activity;

    JoinRetryCancelListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
