package com.brimevan.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.AppPreferences;

/**
 * A mark-read report that failed: the message id is kept, and the app reports it again at the next
 * start.
 */
class MessageErrorListener implements Response.ErrorListener {
    final DBIntentService service;
    final String messageId;

    MessageErrorListener(DBIntentService service, String messageId) {
        this.service = service;
        this.messageId = messageId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppPreferences.addFailedUnreadMsg(messageId);
    }
}
