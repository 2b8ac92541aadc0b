package com.brimevan.android.dialogs;

import com.brimevan.android.views.NotificationDialogFragment;

class DismissAllRunnable implements Runnable {

    final ShowNotificationRunnable runner;

    DismissAllRunnable(ShowNotificationRunnable runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        // Dismisses all queued dialogs except the newest one
        int i = NotificationDialogQueue.pending.size() - 1;
        // Stops with one entry left. A polled null still counts toward the limit.
        while (i > 0) {
            NotificationDialogFragment dialog = (NotificationDialogFragment) NotificationDialogQueue.pending.poll();
            if (dialog != null) {
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (NullPointerException e) {
                    // A dialog that throws is removed and still counts toward the limit.
                    --i;
                    continue;
                }
            }
            --i;
        }
    }
}
