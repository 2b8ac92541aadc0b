package com.brimevan.android.services;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The cover could not be downloaded: the media is added to the playlist with the values it
 * already has.
 */
class IntentRetryErrorListener implements Response.ErrorListener {
    final DBIntentService service;
    final Intent intent;

    IntentRetryErrorListener(DBIntentService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.addToPlaylist(intent);
    }
}
