/*
 * Success listener that ignores the parsed JSON response.
 */
package com.brimevan.android.request;

import com.android.volley.Response;

import org.json.JSONObject;

final class NoOpResponseListener implements Response.Listener<JSONObject> {
  @Override
  public void onResponse(JSONObject response) {
  }
}
