/*
 * Volley error callback for a create-screen request; any failure steps playback back to the
 * previous item.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CreateErrorListener implements Response.ErrorListener {
    final SongActivityCreate activity;

    CreateErrorListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.playPrevious();
    }
}
