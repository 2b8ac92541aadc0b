/*
 * On a tap, dismisses the banner with dismissAllowingStateLoss, which does not throw if the
 * activity has already saved its state.
 */
package com.brimevan.android.views;

import android.view.View;

/**
 * A tap on the banner closes it.
 */
class NotificationClickListener implements View.OnClickListener {
    final NotificationDialogFragment dialog;

    NotificationClickListener(NotificationDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
    }
}
