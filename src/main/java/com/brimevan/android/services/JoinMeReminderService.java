package com.brimevan.android.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

/**
 * Posts the join reminder: it pings the app's started activities with an ordered broadcast, and
 * JoinReminderReceiver gets the result and shows the notification.
 */
public class JoinMeReminderService extends IntentService {

    public JoinMeReminderService() {
        super("JoinMeReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_PING_ACTIVITIES"), null,
                new JoinReminderReceiver(this, this), null, Activity.RESULT_OK, null, null);
    }
}
