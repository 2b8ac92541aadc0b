/*
 * Success handler for the explore search. It clears the pending request and the current results,
 * hides the progress bar, then reads artists under key "1" and genres under key "2", appending
 * both as ExploreItems with artists first. Missing or empty sections fall back to showResults;
 * otherwise the banner is hidden. The adapter receives the merged list and a separator index, and
 * any exception also falls back to showResults.
 */
package com.brimevan.android.fragments;

import android.view.View;

import com.android.volley.Response;
import com.brimevan.android.adapters.ExploreItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SearchResponseListener implements Response.Listener {
    final ExploreFragment fragment;

    SearchResponseListener(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(JSONObject response) {
        // Cleared before any step that can throw, so the reference never outlives this response.
        if (fragment.searchRequest != null) {
            fragment.searchRequest = null;
        }

        try {
            // Old results are removed before parsing, so a failed or empty response leaves the
            // search list empty.
            fragment.searchAdapter.clear();
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }

            if (response != null) {
                JSONArray artistJson = null;
                if (response.has("1")) {
                    artistJson = response.getJSONArray("1");
                }

                JSONArray genresJson = null;
                if (response.has("2")) {
                    genresJson = response.getJSONArray("2");
                }


                // Neither key is present, as in {}, so the default results are shown.
                if (artistJson == null && genresJson == null) {
                    // if both are null, we have an empty response, go with default results
                    fragment.showResults();
                } else {
                    // build the results list
                    List<ExploreItem> results = new ArrayList<ExploreItem>();
                    int artistCount = 0;
                    // Artists are added before genres, which makes artistCount the index of the
                    // first genre.
                    if (artistJson != null && artistJson.length() > 0) {
                        artistCount = artistJson.length();
                        for (int i = 0; i < artistCount; i++) {
                            JSONObject object = artistJson.getJSONObject(i);
                            ExploreItem item = new ExploreItem(object);
                            results.add(item);
                        }
                    }

                    int genreCount = 0;
                    if (genresJson != null && genresJson.length() > 0) {
                        genreCount = genresJson.length();
                        for (int i = 0; i < genreCount; i++) {
                            JSONObject object = genresJson.getJSONObject(i);
                            ExploreItem item = new ExploreItem(object);
                            results.add(item);
                        }
                    }

                    // Both keys are present but both arrays are empty: default results are shown,
                    // and the empty list is still handed to the adapter below.
                    if (artistCount == 0 && genreCount == 0) {
                        fragment.showResults();
                    } else {
                        if (fragment.banner != null) {
                            fragment.banner.setVisibility(View.GONE);
                        }
                    }

                    if (fragment.searchAdapter != null) {
                        fragment.searchAdapter.addAll(results);
                        fragment.searchAdapter.notifyDataSetChanged();
                        // separator between the two sections, -1 when one of them is empty
                        int firstSection = -1;
                        if (artistJson != null && artistJson.length() > 0 &&
                                genresJson != null && genresJson.length() > 0) {
                            firstSection = artistCount;
                        }
                        // For example, 3 artists and 2 genres give 5 items and index 3, the first
                        // genre; 3 artists and no genres give -1.
                        fragment.searchAdapter.setMoreIndex(firstSection);
                    }
                }
            }
        } catch (Exception e) {
            // Items reach the adapter only after both arrays parse, so on failure the search list
            // stays cleared.
            fragment.showResults();
        }
    }

    @Override
    public void onResponse(Object arg0) { handleResponse((JSONObject) arg0);
    }
}
