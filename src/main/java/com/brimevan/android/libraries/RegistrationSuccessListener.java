/*
 * Success listener for the push token request; onResponse forwards the JSON to onJsonResponse,
 * whose body is empty, so the reply is discarded.
 */
package com.brimevan.android.libraries;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Ignores the server's successful response
 */
final class RegistrationSuccessListener implements Response.Listener<JSONObject> {
    public void onJsonResponse(JSONObject json) { }
    @Override
    public void onResponse(JSONObject json) {
        onJsonResponse(json);
    }
}
