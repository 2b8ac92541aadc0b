/*
 * Volley error listener that passes any failure of the results request to the activity's
 * onResultsError, dropping the error details.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResultsErrorListener implements Response.ErrorListener {
    final SongActivityCreate activity;

    ResultsErrorListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onResultsError();
    }
}
