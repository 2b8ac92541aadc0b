package com.brimevan.android.services;

import com.android.volley.Response;
import com.brimevan.android.models.Media;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Takes the search-video results as the current media's candidate file names, then resolves the
 * media again so the first candidate is tried.
 */
class SearchResultsListener implements Response.Listener<JSONObject> {

    final MusicAudioServiceForground player;

    SearchResultsListener(MusicAudioServiceForground player) {
        this.player = player;
    }

    @Override
    public void onResponse(JSONObject response) {
        Media media = player.currentMediaRef == null ? null : (Media) player.currentMediaRef.get();

        if (media != null) {
            ArrayList<String> ids = new ArrayList<String>();
            JSONArray results = response.optJSONArray("results");

            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    ids.add(results.optJSONObject(i).optString("id"));
                }
            }

            media.setMediaList(ids);
            player.resolveMedia(media);
        }
    }
}
