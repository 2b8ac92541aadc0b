package com.brimevan.android.activities;

import com.brimevan.android.libraries.NetworkUtils;

/**
 * Posted one second after leaving doze. It only tests connectivity and takes no action on the
 * result.
 */
class DelayedPermissionCheck implements Runnable {

    final BaseActivity activity;

    DelayedPermissionCheck(BaseActivity host) {
        activity = host;
    }

    @Override
    public void run() {

        if (NetworkUtils.isConnected(activity)) {
        }

    }

}
