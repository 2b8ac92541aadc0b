/*
 * Volley success callback for the feedback request: it ignores the returned JSON and calls
 * activity.onFeedbackSent() on each successful response.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;

import org.json.JSONObject;

class FeedbackResponseListener implements Response.Listener<JSONObject> {
    final FeedbackActivity activity;

    FeedbackResponseListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.onFeedbackSent();
    }
}
