package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener for the link request. It keeps no state, so another click simply sends a fresh
 * request.
 */
class IgnoreErrorListener implements Response.ErrorListener {
    final LinkOpenClickListener parent;

    IgnoreErrorListener(LinkOpenClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // no matter what just ignore that one
        // user may click link again
    }
}
