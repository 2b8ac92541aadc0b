package com.brimevan.android.services;

import android.content.ContentValues;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.ImageStorage;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Downloads a media's cover to diskFileName, then runs the add-to-playlist intent with that file
 * as the media's image.
 */
class ImageDownloadRequest2 extends Request {
    final DBIntentService service;
    final String diskFileName;
    final ContentValues values;
    final Intent intent;

    ImageDownloadRequest2(DBIntentService service, int method, String url, Response.ErrorListener listener,
            String diskFileName, ContentValues values, Intent intent) {
        super(method, url, listener);
        this.service = service;
        this.diskFileName = diskFileName;
        this.values = values;
        this.intent = intent;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 200
                && ImageStorage.copyStreamToFile(new File(diskFileName), new ByteArrayInputStream(response.data))) {
            return Response.success(diskFileName, null);
        }
        return Response.error(new VolleyError(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        values.put("image_path", diskFileName);
        service.addToPlaylist(intent.putExtra("com.shellanoo.mm.EXTRA_VALUES", values));
    }
}
