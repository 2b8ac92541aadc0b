/*
 * Success callback for the mark-read retry that MMApplication.onCreate queues. Volley hands the
 * response over as an Object, and onResponse casts it to JSONObject. onFailedMessagesResponse then
 * clears the stored failed unread messages, so the next start finds nothing to resend.
 */
package com.brimevan.android;

import com.android.volley.Response;
import com.brimevan.android.libraries.AppPreferences;

import org.json.JSONObject;

class FailedMessagesResponseListener implements Response.Listener {
    final MMApplication application;

    FailedMessagesResponseListener(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    public void onFailedMessagesResponse(JSONObject response) {
        // Clear the stored failed unread messages once the request succeeds
        AppPreferences.clearFailedUnreadMsgs();
    }

    @Override
    public void onResponse(Object response) {
        onFailedMessagesResponse((JSONObject) response);
    }
}
