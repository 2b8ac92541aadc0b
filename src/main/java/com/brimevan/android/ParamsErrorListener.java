/*
 * Error callback for the startup settings request that MMApplication.onCreate queues; it takes no
 * action, so settings saved earlier stay in preferences.
 */
package com.brimevan.android;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ParamsErrorListener implements Response.ErrorListener {
    final MMApplication application;

    ParamsErrorListener(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
