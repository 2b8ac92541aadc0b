/*
 * Receiver that reads an ordered broadcast's result extras and posts a join reminder notification
 * that opens ActivateNumberActivity. It vibrates only when an earlier receiver put a true alive
 * flag in those extras. Title, text, sound, icon and LED timing come from app resources.
 */
package com.brimevan.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brimevan.android.activities.ActivateNumberActivity;
import com.shellanoo.mm.R;

class JoinReminderReceiver extends BroadcastReceiver {
	
	final Context context;
    final JoinMeReminderService service;
    
    JoinReminderReceiver(JoinMeReminderService service, Context context) {
    	this.service = service;
    	this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// getResultExtras(true) supplies an empty bundle when no receiver set one, so the flag
    	// then defaults to false.
    	boolean alive = getResultExtras(true).getBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", false);
    	
    	NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    	Intent contentIntent = new Intent(context, ActivateNumberActivity.class).putExtra("push_arrived", true);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    	String contentTitle = service.getString(R.string.join);
    	String contentMessage = service.getString(R.string.join_reminder);
        Uri notificationSound = Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.swoosh);
    	
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
    			.setSmallIcon(R.drawable.mm_push)
    			.setContentTitle(contentTitle)
    			.setContentText(contentMessage)
    			.setWhen(System.currentTimeMillis())
    			.setAutoCancel(true)
    			.setStyle(new NotificationCompat.BigTextStyle().bigText(contentMessage))
    			.setContentIntent(pendingIntent);
    	
    	builder.setSound(notificationSound);
    	// LED lights are set for every manufacturer except the one named here, matched after
    	// lowercasing.
    	if (!"samsung".equals(Build.MANUFACTURER.toLowerCase())) {
	  		builder.setLights(0xff3b5998, service.getResources().getInteger(R.integer.led_on_ms), service.getResources().getInteger(R.integer.led_off_ms));
		}
    	if (alive)
    		builder.setVibrate(new long[] {1000, 500, 1000, 500});
		
		// A fixed id of 40 means each new reminder replaces the previous one instead of stacking.
		notificationManager.notify(40, builder.build());
    }
}
