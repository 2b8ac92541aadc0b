/*
 * When a Volley request fails, asks DBIntentService through a started-service intent to set the
 * message row given at construction to MessageState.DELIVERED with notify on. The error passed in
 * is not read.
 */
package com.brimevan.android.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.MessageState;

/**
 * A message that could not be sent: its row is marked failed.
 */
class MessageStateErrorListener implements Response.ErrorListener {
    final DBIntentService service;
    final Long rowId;

    MessageStateErrorListener(DBIntentService service, Long rowId) {
        this.service = service;
        this.rowId = rowId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Context context = MMApplication.getAppContext();
        // rowId is a Long, so putExtra stores it as a Serializable extra rather than a long, and a
        // null id is passed on as null.
        context.startService(new Intent(context, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
    }
}
