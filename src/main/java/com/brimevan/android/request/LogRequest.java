/*
 * Builds a POST that sends a JSON array of log entries to the log endpoint.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogRequest extends AuthJsonRequest {

  public LogRequest(int method, String url, JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, requestBody, listener, errorListener);
  }

  public static LogRequest create (JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // The array becomes the request body, and the caller's listeners are passed on unchanged.
    return new LogRequest(Request.Method.POST, ApiUtils.buildApiUrl("log"), requestBody, listener, errorListener);
  }
}
