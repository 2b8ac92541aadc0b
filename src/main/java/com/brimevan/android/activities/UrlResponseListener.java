/*
 * Opens the stream URL returned by a LinkOpenClickListener request: it reads the "url" field of
 * the JSON response and launches a view intent for it from the player.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONObject;

class UrlResponseListener implements Response.Listener {
    final LinkOpenClickListener parent;

    UrlResponseListener(LinkOpenClickListener parent) {
        this.parent = parent;
    }

    public void openUrl(JSONObject response) {
        String value = response.optString("url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        parent.player.startActivity(intent);
    }

    @Override
    public void onResponse(Object response) {
        openUrl((JSONObject) response);
    }
}
