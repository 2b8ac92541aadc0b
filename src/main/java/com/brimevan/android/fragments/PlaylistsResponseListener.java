/*
 * Success handler for the playlists request. It hides the no-internet view and builds
 * PlaylistItems from the "results" array, optionally preceded by a selected "my music" item with
 * id "0". It then installs a new PlaylistCategoryAdapter on the results list. A JSONException
 * anywhere stops the parse, is logged, and leaves the previous adapter in place.
 */
package com.brimevan.android.fragments;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.shellanoo.mm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaylistsResponseListener implements Response.Listener {
    final ExploreFragment fragment;

    PlaylistsResponseListener(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(JSONObject response) {
        // Hidden first, so the view stays hidden even when parsing fails below.
        fragment.noInternetView.setVisibility(View.GONE);

        try {
            if (response != null) {
                // {
                //  "results":
                //      [
                //          {"id":"","title":"","cover":""},
                //          {"id":"","title":"","cover":""}
                //      ]
                // }

                JSONArray playlistsJson = response.getJSONArray("results");

                List<PlaylistItem> playlists = new ArrayList<PlaylistItem>();

                // With showPlaylists set, the first row is the user's own entry: id "0" makes the
                // adapter show the my_playlists image, and its null cover is expected.
                if (fragment.showPlaylists) {
                    // getActivity() can be null once the fragment is detached; the failure is
                    // printed and the list continues without this entry.
                    try {
                        // add user playlist on top
                        PlaylistItem favorites = new PlaylistItem(
                                fragment, "0", fragment.getActivity().getString(R.string.picker_my_music_tab), null);
                        favorites.setSelected(true);
                        playlists.add(favorites);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (playlistsJson != null) {
                    int count = playlistsJson.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = playlistsJson.getJSONObject(i);
                        // {"id":"","title":"","cover":""}
                        if (object != null) {
                            // getString throws when id, title or cover is missing, which ends the
                            // whole parse; a JSON null cover becomes null inside PlaylistItem.
                            PlaylistItem item = new PlaylistItem(fragment, object.getString("id"), object.getString("title"), object.getString("cover"));
                            playlists.add(item);
                        }
                    }

                    // setup the adapter
                    if (fragment.getActivity() != null) {
                        // A new adapter is built only while the fragment has an activity, because
                        // that activity is the adapter's context. If resultsList is null, the
                        // adapter is only kept in defaultAdapter.
                        fragment.defaultAdapter = new PlaylistCategoryAdapter(
                                fragment, fragment.getActivity(), 0, playlists);
                        if (fragment.resultsList != null) {
                            fragment.resultsList.setAdapter(fragment.defaultAdapter);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("E-Frag", "exception: ", e);
        }
    }

    @Override
    public void onResponse(Object arg0) { handleResponse((JSONObject) arg0);
    }
}
