/*
 * Success callback for the startup settings request on path "params" that MMApplication.onCreate
 * queues. onResponse casts the Volley response to JSONObject, and saveResponse stores it through
 * AppPreferences.saveJsonPrefs.
 */
package com.brimevan.android;

import com.android.volley.Response;
import com.brimevan.android.libraries.AppPreferences;

import org.json.JSONObject;

class SettingsResponseListener implements Response.Listener {
    final MMApplication application;

    SettingsResponseListener(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    public void saveResponse(JSONObject response) {
        AppPreferences.saveJsonPrefs(response);
    }

    @Override
    public void onResponse(Object response) {
        saveResponse((JSONObject) response);
    }
}
