/*
 * One instance serves as both the success and the error listener of the call-me request that
 * CallMeButtonListener queues, so either outcome closes the dialog that the button opened.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.MessageUtils;

/**
 * Ends the call-me request's progress; a failure shows the general error.
 */
class CallMeResponseListener implements Response.Listener, Response.ErrorListener {
    final ActivateNumberActivity activity;

    CallMeResponseListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        activity.dismissProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgressDialog();
        // The button's interval counts from the tap, so after a failure the call can be asked for
        // again only once that interval has passed.
        MessageUtils.showGeneralError(activity);
    }
}
