/*
 * Error listener for GcmRegistration's push token request; failures are dropped, not retried or
 * stored.
 */
package com.brimevan.android.libraries;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ignores the server's error response
 */
final class RegistrationErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError err) { }
}
