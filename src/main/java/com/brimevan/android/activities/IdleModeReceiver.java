/*
 * On a doze mode change broadcast, asks PowerManager whether the device is now idle and passes the
 * answer to the activity's onIdleStateChanged. The version check guards isDeviceIdleMode, which
 * exists from API 23.
 */
package com.brimevan.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brimevan.android.libraries.MessageUtils;

class IdleModeReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    IdleModeReceiver(BaseActivity host) {
        activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MessageUtils.isMarshmallowOrNewer()) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            activity.onIdleStateChanged(pm.isDeviceIdleMode());

        }
    }
}
