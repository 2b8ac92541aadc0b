/*
 * OK-button handler for the love error dialog; it takes no action, so tapping OK just dismisses
 * the dialog.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class LoveErrorDismissListener implements DialogInterface.OnClickListener {
    final LoveErrorListener parent;

    LoveErrorDismissListener(LoveErrorListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
