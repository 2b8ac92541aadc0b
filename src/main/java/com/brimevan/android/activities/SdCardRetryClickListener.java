/*
 * The SD card alert's retry button only clears sdCardAlertShowing, so the next SD card error
 * broadcast can raise the alert again.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class SdCardRetryClickListener implements DialogInterface.OnClickListener {

    final ErrorBroadcastReceiver receiver;

    SdCardRetryClickListener(ErrorBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.activity.sdCardAlertShowing = false;
    }
}
