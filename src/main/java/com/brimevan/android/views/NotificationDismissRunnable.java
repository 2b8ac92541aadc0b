package com.brimevan.android.views;

/**
 * Closes the banner when its timer runs out. A banner already closed (by a tap or by the queue)
 * is left alone.
 */
class NotificationDismissRunnable implements Runnable {
    final NotificationDialogFragment dialog;

    NotificationDismissRunnable(NotificationDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
