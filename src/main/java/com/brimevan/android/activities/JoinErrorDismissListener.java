/*
 * OK-button handler for the join error dialog; it does nothing, so tapping OK only dismisses the
 * dialog.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class JoinErrorDismissListener implements DialogInterface.OnClickListener {
    final JoinErrorListener parent;

    JoinErrorDismissListener(JoinErrorListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
