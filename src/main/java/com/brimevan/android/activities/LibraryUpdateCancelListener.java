/*
 * Cancel-button handler for the update dialog: it records an "Update Dialog" / "Cancel" analytics
 * event, then cancels the dialog.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

import com.brimevan.android.libraries.Analytics;

class LibraryUpdateCancelListener implements DialogInterface.OnClickListener {
    final LibraryActivity activity;

    LibraryUpdateCancelListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().trackEvent("Update Dialog", "Cancel");
        dialog.cancel();
    }
}
