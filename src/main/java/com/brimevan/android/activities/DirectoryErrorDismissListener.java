/*
 * OK-button handler for the storage-directory error alert in CoverImageActivity; it takes no
 * action, so the button only closes the alert.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class DirectoryErrorDismissListener implements DialogInterface.OnClickListener {
    final CoverImageActivity activity;

    DirectoryErrorDismissListener(CoverImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Ignore
    }
}
