/*
 * Error callback for the mark-read retry that MMApplication.onCreate queues. It takes no action,
 * so the stored failed unread messages stay in preferences and are sent again on the next start.
 */
package com.brimevan.android;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FailedMessagesErrorListener implements Response.ErrorListener {
    final MMApplication application;

    FailedMessagesErrorListener(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
