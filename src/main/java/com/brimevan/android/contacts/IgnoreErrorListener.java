/*
 * Error listener for the members lookup request that ignores every error; the task passed in is
 * stored but not used here.
 */
package com.brimevan.android.contacts;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IgnoreErrorListener implements Response.ErrorListener {

    final UnregisteredNumbersTask unregisteredTask;

    IgnoreErrorListener(UnregisteredNumbersTask task) {
        unregisteredTask = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
