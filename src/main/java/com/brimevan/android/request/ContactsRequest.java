/*
 * Builds POSTs that send a JSON array of contacts to the contacts endpoint, with the inviting
 * user's id in the query.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsRequest extends AuthJsonRequest {

  public ContactsRequest(int method, String url, JSONArray requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, requestBody, listener, errorListener);
  }

  public static ContactsRequest create (JSONArray requestBody, String userId) {
    // This variant drops the outcome: success and error both go to listeners that do nothing.
    return createInvite(requestBody, userId, new NoOpResponseListener(), new IgnoreErrorListener());
  }

  public static ContactsRequest createInvite (JSONArray requestBody, String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // The user id is appended without encoding, so "42" gives the query "invite=42".
    return new ContactsRequest(Request.Method.POST,
        ApiUtils.buildApiUrlWithQuery("contacts", "invite=" + userId),
        requestBody,
        listener,
        errorListener);
  }
}
