package com.brimevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.services.JoinMeReminderService;

/**
 * Target of the reminder alarm that MessageUtils.scheduleDailyNotification sets after a number is
 * sent. The reminder is posted only while sign-up is pending: the number was sent and no account
 * is active yet.
 */
public class LocalPushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Boolean.valueOf(AppPreferences.getPassedJoin()) && !AppPreferences.isAuthenticated()) {
            context.startService(new Intent(context, JoinMeReminderService.class));
        }
    }
}
