package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevan.android.libraries.MessageState;

/**
 * Result receiver of the no-SD-card error broadcast sent instead of a cover download: the
 * message's download is marked failed, so it can be retried.
 */
class MessageStateReceiver extends BroadcastReceiver {
    final DBIntentService service;
    final Long messageId;

    MessageStateReceiver(DBIntentService service, Long messageId) {
        this.service = service;
        this.messageId = messageId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
    }
}
