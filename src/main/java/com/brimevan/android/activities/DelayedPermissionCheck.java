package com.brimevan.android.activities;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.NetworkUtils;

/**
 * Posted one second after leaving doze. With the network up, playback that doze paused resumes.
 */
class DelayedPermissionCheck implements Runnable {

    final BaseActivity activity;

    DelayedPermissionCheck(BaseActivity host) {
        activity = host;
    }

    @Override
    public void run() {

        if (NetworkUtils.isConnected(activity)) {
            ((MMApplication) activity.getApplicationContext()).resumeAfterDoze();
        }

    }

}
