/*
 * Handles the cover-list response from a Volley request. It resets the player's URL list and
 * index, copies each string in the JSON array "covers" into it, and calls loadNextImage with the
 * auto-play flag. Orientation is restored on success, on an empty array and on a JSON error. The
 * optional callback then receives whether any covers were loaded.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.brimevan.android.libraries.EventCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CoverResponseListener implements Response.Listener {
    final SongPlayerActivity player;
    final boolean autoPlay;
    final EventCallback callback;

    CoverResponseListener(SongPlayerActivity player, boolean autoPlay, EventCallback callback) {
        this.player = player;
        this.autoPlay = autoPlay;
        this.callback = callback;
    }

    public void handleCovers(JSONObject response) {
        boolean run = false;
        try {
            // The list and index are reset before parsing, so a missing or malformed array leaves
            // the player with an empty list rather than the previous covers.
            player.urlList = new ArrayList<String>();
            player.urlIndex = 0;
            JSONArray array = response.getJSONArray("covers");
            if (array.length() > 0) {
                run = true;
                for (int index = 0; index < array.length(); index++) {
                    String covers = (String) array.get(index);
                    player.urlList.add(covers);
                }
                player.loadNextImage(autoPlay);
                player.restoreOrientation();
                run = true;
            } else {
                player.restoreOrientation();
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
            run = false;
            player.restoreOrientation();
        }

        if (callback != null) {
            callback.onEvent(run);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request was built to deliver a JSONObject.
        JSONObject jsonObj = (JSONObject) response;
        handleCovers(jsonObj);
    }
}
