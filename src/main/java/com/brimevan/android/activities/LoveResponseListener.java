/*
 * Volley success callback for a love request. onResponse passes the JSON to handleLoveResponse,
 * which logs an analytics event, steps playback back to the previous item, and then refreshes the
 * media info. The response body is never read.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.brimevan.android.libraries.Analytics;

import org.json.JSONObject;

class LoveResponseListener implements Response.Listener<JSONObject> {
    final SongActivityMessages activity;

    LoveResponseListener(SongActivityMessages activity)
    {
        this.activity = activity;
    }
    public void handleLoveResponse(JSONObject response) {
        Analytics.getInstance().logFacebookSimpleEvent("love");
        activity.playPrevious();
        activity.refreshMediaInfo();
    }

    @Override
    public void onResponse(JSONObject response) {
        handleLoveResponse(response);
    }
}
