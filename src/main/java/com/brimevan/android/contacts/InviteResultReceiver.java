/*
 * Final receiver for the ordered invite broadcast; it keeps the response listener that sent the
 * broadcast, and onReceive does nothing with the result.
 */
package com.brimevan.android.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InviteResultReceiver extends BroadcastReceiver {
    final SendResponseListener listener;

    InviteResultReceiver(SendResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
