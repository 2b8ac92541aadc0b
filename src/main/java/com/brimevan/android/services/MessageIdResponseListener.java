/*
 * Completes a playlist send by queuing a state update instead of writing the row here: it starts
 * DBIntentService with the row id, the server's message id and the SENT state, and asks it to
 * notify.
 */
package com.brimevan.android.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.MessageState;

import org.json.JSONObject;

/**
 * A playlist message was sent: its row gets the server's message id ("mid") and becomes SENT.
 */
class MessageIdResponseListener implements Response.Listener<JSONObject> {
    final DBIntentService service;
    final Long rowId;

    MessageIdResponseListener(DBIntentService service, Long rowId) {
        this.service = service;
        this.rowId = rowId;
    }

    @Override
    public void onResponse(JSONObject response) {
        Context context = MMApplication.getAppContext();
        // optLong yields 0 when "mid" is missing or not a number, so in that case the row gets
        // message id 0.
        context.startService(new Intent(context, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", response.optLong("mid"))
                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true)
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.SENT));
    }
}
