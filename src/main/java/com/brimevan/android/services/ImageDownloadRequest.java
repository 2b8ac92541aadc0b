/*
 * Fetches a cover over Volley, writes its bytes to a file, then has DBIntentService add the media
 * to a playlist with that file as image_path. Volley runs parsing, and so the file write, on its
 * network thread; a non-200 status or a failed write becomes an error for the listener given at
 * construction.
 */
package com.brimevan.android.services;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.models.Media;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Downloads a media's cover to diskFileName, then adds the media, with that file as its image,
 * to the playlist.
 */
class ImageDownloadRequest extends Request {
    final DBIntentService service;
    final String diskFileName;
    final ContentValues values;
    final String playlist;
    final Long rowId;
    final Media media;

    ImageDownloadRequest(DBIntentService service, int method, String url, Response.ErrorListener listener,
            String diskFileName, ContentValues values, String playlist, Long rowId, Media media) {
        super(method, url, listener);
        this.service = service;
        this.diskFileName = diskFileName;
        this.values = values;
        this.playlist = playlist;
        this.rowId = rowId;
        this.media = media;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Only an exact 200 counts; a 204, for example, goes to the error path.
        if (response.statusCode == 200
                && ImageStorage.copyStreamToFile(new File(diskFileName), new ByteArrayInputStream(response.data))) {
            // A null cache entry keeps the result out of Volley's cache.
            return Response.success(diskFileName, null);
        }
        return Response.error(new VolleyError(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // values is changed in place, so the ContentValues the caller passed in also carries
        // image_path afterwards.
        values.put("image_path", diskFileName);
        service.addMediaToPlaylist(values, playlist, rowId, media);
    }
}
