/*
 * Error handler for the explore search request: it clears the pending request reference and falls
 * back to the fragment's default results.
 */
package com.brimevan.android.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener {
    final ExploreFragment fragment;

    SearchErrorListener(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.searchRequest = null;
        fragment.showResults();
    }
}
