package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Enable button of the enable-contacts alert: opens this app's system settings, where the
 * permission can be turned on.
 */
class EnableContactsClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    EnableContactsClickListener(BaseActivity host) {
        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
