package com.brimevan.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.brimevan.android.MMApplication;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.LibraryTab;
import com.brimevan.android.libraries.AppPreferences;
import com.shellanoo.mm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result receiver of an ordered broadcast; builds and posts the new-message notification under
 * notificationId once the broadcast completes.
 */
class MessageNotificationReceiver extends BroadcastReceiver {

	final Context context;
	final int notificationId;
	final String message;
    final GCMIntentService service;
    
    MessageNotificationReceiver(GCMIntentService service, Context context, int notificationId, String message) {
    	this.service = service;
    	this.context = context;
    	this.notificationId = notificationId;
    	this.message = message;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	getResultExtras(true).getBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", false);

    	// Uses the context held since construction, not the one passed to onReceive.
    	NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri notificationSound = Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.swoosh);
    	Notification notification;
    	
    	// The count includes this message but is saved only for id 10. So ids 20 and 30 never
    	// raise it: with 2 saved, the title shows 3.
    	int unreadMessages = AppPreferences.getUnreadMessages() + 1;
		if (notificationId == 10)
			AppPreferences.setUnreadMessages(unreadMessages);
		
    	Intent contentIntent = new Intent(context, LibraryActivity.class).putExtra("com.shellanoo.mm.EXTRA_PAGE", LibraryTab.MESSAGES);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent deleteIntent = new Intent(context, GCMIntentService.class).setAction("com.shellanoo.mm.ACTION_CLEAR_MESSAGE_COUNT");
		PendingIntent deletePendingIntent = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// A single unread message becomes the title itself; otherwise the title is the aggregate
		// string with the count and HTML stripped. Ids 20 and 30 always use the message.
		String contentTitle = unreadMessages == 1 ? message : Html.fromHtml(service.getString(R.string.banner_aggregate,  unreadMessages)).toString();
		if (notificationId == 30)
			contentTitle = message;
		else if (notificationId == 20)
			contentTitle = message;
		
		RemoteViews smallContentView = new RemoteViews(service.getPackageName(), R.layout.notification_new_message);
		smallContentView.setTextViewText(R.id.title, contentTitle);
		// Only ids other than 10, 20 and 30 repeat the message as a visible subtitle.
		if (notificationId != 10 && 
				notificationId != 30 &&
				notificationId != 20) {
			smallContentView.setTextViewText(R.id.sub_title, message);
			smallContentView.setViewVisibility(R.id.sub_title, View.VISIBLE);
		}
		Long timestamp = System.currentTimeMillis();
		// 24-hour time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date time = new Date(timestamp);
		smallContentView.setTextViewText(R.id.time, formatter.format(time));
		
		// API 23 and above use Notification.Builder; lower levels fill the Notification fields
		// directly.
		if (Build.VERSION.SDK_INT > 22) {
			Notification.Builder builder = new Notification.Builder(service)
								.setContent(smallContentView)
								.setSmallIcon(R.drawable.mm_push)
								.setContentIntent(pendingIntent);
			notification = builder.build();
		}
		else {
			notification = new Notification();
			notification.contentView = smallContentView;
			notification.icon = R.drawable.mm_push;
			notification.contentIntent = pendingIntent;
			// On older levels, while any activity is active, a new vibrate-only notification
			// replaces this one and returns before sound and lights.
			if (MMApplication.activeActivityCount > 0) {
				notification = new Notification();
				notification.vibrate = new long[] {1000, 500, 1000, 500};
				notificationManager.notify(notificationId, notification);
				return;
			}
			notification.sound = notificationSound;
			notification.vibrate = new long[] {1000, 500, 1000, 500};
		}
		
		// Dismissing the notification clears the unread count.
		notification.deleteIntent = deletePendingIntent;
		// Assignment, not OR, so any flags set earlier are replaced.
		notification.flags = Notification.FLAG_SHOW_LIGHTS;
		// LED color and timing are set on all devices except Samsung.
		if (!"samsung".equals(Build.MANUFACTURER.toLowerCase())) {
	  		notification.ledARGB = 0xff3b5998;
	  		notification.ledOffMS = service.getResources().getInteger(R.integer.led_off_ms);
	  		notification.ledOnMS = service.getResources().getInteger(R.integer.led_on_ms);
		}
		notificationManager.notify(notificationId, notification);
    }
}
