package com.brimevan.android.contacts;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.services.DBIntentService;

/**
 * Volley error callback for one send. It logs a failure event and asks DBIntentService to update
 * the stored state of the pending message's row.
 */
class SendMessageErrorListener implements Response.ErrorListener {

    final SendMessageRunnable pendingMessage;

    SendMessageErrorListener(SendMessageRunnable message) {
        pendingMessage = message;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Context context = MMApplication.getAppContext();
        Analytics.getInstance().trackEvent("Send Message", "Failure");
        // The row is the rowId of the runnable given at construction, and EXTRA_NOTIFY is always
        // true. DELIVERED is the state the message list shows as not sent, with a retry.
        context.startService(new Intent(context, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", pendingMessage.rowId)
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
    }
}
