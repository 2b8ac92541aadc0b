package com.brimevan.android.services;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.data.YoutubeInfoEvent;
import com.brimevan.android.libraries.BusProvider;

import org.json.JSONObject;

/**
 * Posts the stream-url answer for one file name. An error, or an answer without a url, is posted
 * as a failure, which makes the player try the next candidate.
 */
class StreamUrlListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    final AudioInfoService service;
    final String fileName;
    final int startId;

    StreamUrlListener(AudioInfoService service, String fileName, int startId) {
        this.service = service;
        this.fileName = fileName;
        this.startId = startId;
    }

    @Override
    public void onResponse(JSONObject response) {
        String url = response.optString("url");
        BusProvider.getBus().post(new YoutubeInfoEvent(!TextUtils.isEmpty(url), url, fileName));
        service.stopSelf(startId);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BusProvider.getBus().post(new YoutubeInfoEvent(false, null, fileName));
        service.stopSelf(startId);
    }
}
