package com.brimevan.android.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.request.MessagesRequest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Handles pushes. A push ("message": the text to show, "type": the message type) makes the app
 * fetch its messages, then pings the open screens and shows the notification as the ping's result:
 * id 10 for a new message, 20 for a love or comment, 30 for a contact who joined. The
 * notification's delete intent comes back here as ACTION_CLEAR_MESSAGE_COUNT.
 */
public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.shellanoo.mm.ACTION_CLEAR_MESSAGE_COUNT".equals(intent.getAction())) {
            AppPreferences.clearUnreadMessages();
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            MMApplication.getRequestQueue().add(MessagesRequest.getMessages(
                    new LoadMessagesListener(this), new SilentErrorListener(this)));
            // No row and no state: the inbox reloads when it shows again (it misses the loaded
            // event while in the background).
            startService(new Intent(this, DBIntentService.class)
                    .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE"));

            int type = NumberUtils.toInt(intent.getStringExtra("type"), MessageType.DEFAULT);
            int notificationId = 10;
            if (type == MessageType.LOVE || type == MessageType.COMMENT) {
                notificationId = 20;
            } else if (type == MessageType.JOINED) {
                notificationId = 30;
            }

            sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_PING_ACTIVITIES"), null,
                    new MessageNotificationReceiver(this, getApplicationContext(), notificationId,
                            intent.getStringExtra("message")),
                    null, Activity.RESULT_OK, null, null);
        }
    }
}
