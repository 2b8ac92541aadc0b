/*
 * Passes each response to handleResponse, whose empty body discards it; this is the default
 * success listener for mark-download.
 */
package com.brimevan.android.request;

import com.android.volley.Response;

import org.json.JSONObject;

final class MarkDownloadResponseListener implements Response.Listener<JSONObject> {

  @Override
  public void onResponse(JSONObject response) {
    handleResponse(response);
  }

  public void handleResponse(JSONObject response) {
  }
}
