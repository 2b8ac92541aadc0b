/*
 * Dialog button handler that closes the create screen by finishing it, whatever the button id.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final SongActivityCreate activity;

    FinishOnClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
