/*
 * Runs 700 ms after NotificationDialogQueue.show, switches to the UI thread and runs
 * DismissAllRunnable, which trims the shared queue to its newest dialog. Without an activity it
 * does nothing.
 */
package com.brimevan.android.dialogs;

import android.app.Activity;

class ShowNotificationRunnable implements Runnable {
    final NotificationDialogQueue queue;
    final Activity activity;
    
    ShowNotificationRunnable(NotificationDialogQueue queue, Activity activity) {
        this.queue = queue;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new DismissAllRunnable(this));
        }
    }
}
