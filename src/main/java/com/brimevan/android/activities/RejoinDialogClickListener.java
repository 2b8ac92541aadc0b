/*
 * The rejoin dialog's OK button starts JoinActivity with CLEAR_TASK and NEW_TASK, which ends every
 * activity in the task and makes JoinActivity its new root.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

class RejoinDialogClickListener implements DialogInterface.OnClickListener {

    final ErrorBroadcastReceiver receiver;

    RejoinDialogClickListener(ErrorBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.activity.startActivity(new Intent(receiver.activity,
                JoinActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
