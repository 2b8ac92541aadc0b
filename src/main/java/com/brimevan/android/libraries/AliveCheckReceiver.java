/*
 * Answers an ordered broadcast by setting a true boolean in its result extras, then aborting it so
 * lower-priority receivers never see it.
 */
package com.brimevan.android.libraries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AliveCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = getResultExtras(true);
        bundle.putBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", true);
        abortBroadcast();
    }
}
