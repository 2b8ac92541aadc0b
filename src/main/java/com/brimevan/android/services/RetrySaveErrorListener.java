/*
 * Volley error listener that, on any failed request, calls the service's addMediaToPlaylist with
 * the content values, label, user id and media captured at construction. The VolleyError itself is
 * never inspected, so every kind of failure leads to the same call.
 */
package com.brimevan.android.services;

import android.content.ContentValues;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.brimevan.android.models.Media;

class RetrySaveErrorListener implements ErrorListener {
    final DBIntentService service;
    final ContentValues values;
    final String label;
    final Long userId;
    final Media media;

    RetrySaveErrorListener(DBIntentService service, ContentValues values,
            String label, Long userId, Media media) {
        this.service = service;
        this.values = values;
        this.label = label;
        this.userId = userId;
        this.media = media;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.addMediaToPlaylist(values, label, userId, media);
    }
}
