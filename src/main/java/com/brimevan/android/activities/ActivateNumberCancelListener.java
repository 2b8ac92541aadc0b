/*
 * Dialog button handler that cancels the dialog whose button was pressed, for any button index,
 * and leaves the activity untouched.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class ActivateNumberCancelListener implements DialogInterface.OnClickListener {

    final ActivateNumberActivity activity;
    ActivateNumberCancelListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialoginterface, final int i) {

        dialoginterface.cancel();
    }
}
