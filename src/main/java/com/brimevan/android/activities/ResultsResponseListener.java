/*
 * Volley listener that turns the results array of a JSON response into the current media's list of
 * ids. In append mode the first id of the existing list moves to the end and is left out of the
 * new results; otherwise the list is rebuilt from the results alone. It then hides the loading
 * indicator and, when results came back, moves on to the next song.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultsResponseListener implements Response.Listener<JSONObject> {
    final SongActivityCreate activity;
    final boolean appendMode;

    ResultsResponseListener(SongActivityCreate activity, boolean appendMode) {
        this.activity = activity;
        this.appendMode = appendMode;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray mediaArray = response.getJSONArray("results");
            if (mediaArray.length() > 0) {
                ArrayList<String> newPlaylist;
                String currentSongId = null;
                if (appendMode) {
                    newPlaylist = activity.currentMedia.getMediaList();
                    // Append mode requires the existing list to hold at least one id, which is
                    // taken off the front here.
                    currentSongId = newPlaylist.remove(0);
                } else {
                    newPlaylist = new ArrayList<String>();
                }
                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject mediaObject = (JSONObject) mediaArray.get(i);
                    String id = mediaObject.getString("id");
                    // Only the removed id is filtered out; duplicates among the new results are
                    // all kept.
                    if (null == currentSongId || (null != currentSongId && !currentSongId.equals(id))) {
                        newPlaylist.add(id);
                    }
                }
                if (null != currentSongId) {
                    // Example: existing [a, b] with results [c, a, d] becomes [b, c, d, a].
                    newPlaylist.add(currentSongId);
                }
                activity.currentMedia.setMediaList(newPlaylist);
            }
            // Loading is hidden even for an empty result, but a JSON parse error skips this step
            // and only prints the stack trace.
            activity.showLoading(false);
            // Plays the first video found
            if (mediaArray.length() > 0) {
                activity.advanceToNextSong(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
