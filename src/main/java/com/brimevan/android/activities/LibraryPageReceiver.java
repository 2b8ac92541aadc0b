/*
 * Broadcast receiver that forwards intents carrying the change-page action to
 * activity.handleChangePage and ignores every other action.
 */
package com.brimevan.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LibraryPageReceiver extends BroadcastReceiver {
    final LibraryActivity activity;

    LibraryPageReceiver(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.shellanoo.mm.ACTION_CHANGE_PAGE".equals(intent.getAction()))
            activity.handleChangePage(intent);
    }
}
