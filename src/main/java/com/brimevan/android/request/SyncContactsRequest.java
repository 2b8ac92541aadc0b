/*
 * Builds a POST that sends a JSON array of contacts to the sync-contacts endpoint and passes the
 * caller's listeners on.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncContactsRequest extends AuthJsonRequest {

  public SyncContactsRequest(int method, String url, JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, requestBody, listener, errorListener);
  }

  public static SyncContactsRequest create(JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // Unlike ContactsRequest, no invite query is added, and the caller receives both outcomes.
    return new SyncContactsRequest(Request.Method.POST, ApiUtils.buildApiUrl("sync-contacts"), requestBody, listener, errorListener);
  }
}
