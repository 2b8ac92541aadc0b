/*
 * Receives the category request's JSON and fills the category activity's list. Each element of the
 * "results" array becomes an ExploreItem, and a new adapter built from them is attached with
 * actions and playing highlight turned on. The progress bar is hidden whether or not parsing
 * succeeds.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.android.volley.Response;
import com.brimevan.android.adapters.ExploreItem;
import com.brimevan.android.adapters.ExploreListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    class CategoryResponseListener implements Response.Listener {

        final CategoryActivity activity;

        CategoryResponseListener(CategoryActivity host) {
            activity = host;
        }

        public void parseCategoryResults(JSONObject response) {
            JSONArray jsonResults;

            try {
                jsonResults = response.getJSONArray("results");
                int len = jsonResults.length();
                // Sized to the array length; an empty array yields an empty list and an empty
                // adapter.
                ArrayList<ExploreItem> expItems = new ArrayList<ExploreItem>(len);
                for (int i = 0; i < len; i++) {
                    expItems.add(new ExploreItem(jsonResults.getJSONObject(i)));
                }

                // The adapter is replaced on every response. On a JSON error, the previous list
                // stays as it was and the progress bar is hidden.
                activity.songAdapter = new ExploreListAdapter(
                        activity, expItems, -1);
                activity.songAdapter.setShowActions(true);
                activity.songAdapter.setHighlightPlaying(true);
                // Media selections go through MediaSelectionListener, which reaches the activity
                // through this listener.
                activity.songAdapter
                        .setCallback(new MediaSelectionListener(this));
                activity.listView.setAdapter(activity.songAdapter);
                // The activity itself handles row taps.
                activity.listView.setOnItemClickListener(activity);
                activity.progressBar.setVisibility(View.GONE);
            }
            catch (JSONException e) {
                e.printStackTrace();
                activity.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResponse(Object o) {
            // The request must deliver a JSONObject; anything else fails this cast.
            parseCategoryResults((JSONObject) o);
        }
    }
