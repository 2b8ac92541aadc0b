package com.brimevan.android.services;

import android.content.ContentValues;
import android.content.Intent;

import com.android.volley.Response;

/**
 * Downloads a media's cover to diskFileName, then runs the add-to-playlist intent with that file
 * as the media's image.
 */
class PlaylistImageDownloadRequest extends ImageDownloadRequest {
    final Intent intent;

    PlaylistImageDownloadRequest(DBIntentService service, int method, String url, Response.ErrorListener listener,
            String diskFileName, ContentValues values, Intent intent) {
        super(service, method, url, listener, diskFileName, values, null, null, null);
        this.intent = intent;
    }

    @Override
    protected void deliverResponse(Object response) {
        values.put("image_path", diskFileName);
        service.addToPlaylist(intent.putExtra("com.shellanoo.mm.EXTRA_VALUES", values));
    }
}
