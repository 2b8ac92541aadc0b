/*
 * Handles a successful send response. It logs analytics events and asks DBIntentService to mark
 * the row SENT with the server message id from mid, which is 0 when absent. When the response
 * carries an sms object with a non-empty numbers array, it also sends an ordered invite broadcast
 * carrying that sms JSON and the message id.
 */
package com.brimevan.android.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.services.DBIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendResponseListener implements Response.Listener<JSONObject> {
    final SendMessageRunnable task;

    SendResponseListener(SendMessageRunnable task) {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject messageFeedback) {
        Context context = MMApplication.getAppContext();

        Analytics.getInstance().trackEvent("Send Message", "Success");
        Analytics.getInstance().logFacebookSimpleEvent("message");

        long messageId = messageFeedback.optLong("mid");

        context.startService(new Intent(context, DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                        .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", task.rowId)
                        .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                        .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true)
                        .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.SENT)
        );
        try {
            JSONObject sms = messageFeedback.optJSONObject("sms");

            if (sms != null) {
                // A missing numbers key throws JSONException, which is only logged; the state
                // update above has already been started.
                JSONArray numbers = (JSONArray) sms.get("numbers");

                if (numbers.length() > 0) {
                    // InviteResultReceiver is the final receiver, the initial result code is
                    // RESULT_OK, and no receiver permission is required.
                    context.sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_INVITE_RECIPIENTS")
                                    .putExtra("sms", sms.toString())
                                    .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId),
                            null,
                            new InviteResultReceiver(this),
                            null,
                            Activity.RESULT_OK,
                            null,
                            null);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
