/*
 * When the SD card alert is dismissed, clears the activity's sdCardAlertShowing flag so a later SD
 * card error can show the alert again.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class SdCardDismissListener implements DialogInterface.OnDismissListener {

    final ErrorBroadcastReceiver receiver;

    SdCardDismissListener(ErrorBroadcastReceiver broadcastReceiver) {
        receiver = broadcastReceiver;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        receiver.activity.sdCardAlertShowing = false;
    }
}
