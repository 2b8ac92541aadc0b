package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brimevan.android.libraries.Analytics;

/**
 * Update button of the update dialog. It logs the choice and opens the app's store page.
 */
class LibraryUpdateClickListener implements DialogInterface.OnClickListener {
    final LibraryActivity activity;

    LibraryUpdateClickListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().trackEvent("Update Dialog", "Update");
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
