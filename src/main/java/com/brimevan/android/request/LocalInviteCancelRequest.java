/*
 * Builds an authenticated POST to local-invite-cancel whose JSON body is the array of phone
 * numbers and whose query names the message by mid.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import org.json.JSONArray;

public class LocalInviteCancelRequest extends AuthJsonRequest {

  public LocalInviteCancelRequest(int method, String url, JSONArray jsonArray,
      Listener responseListener, ErrorListener errorListener) {

    super(method, url, jsonArray, responseListener, errorListener);
  }

  public static LocalInviteCancelRequest cancelLocalInvite(JSONArray phoneNumbers,
      final String messageId) {

    // Short form that supplies listeners which ignore both the response and any error.
    return LocalInviteCancelRequest
        .cancelLocalInvite(phoneNumbers, messageId, new LocalInviteResponseListener(),
            new LocalInviteErrorListener());
  }

  public static LocalInviteCancelRequest cancelLocalInvite(JSONArray phoneNumbers,
      final String messageId, Listener listener, ErrorListener errorListener) {

    // The query is built before AuthJsonRequest adds its suffix, so it is part of the hashed URL;
    // messageId "7" passes the query "mid=7".
    String url = ApiUtils.buildApiUrlWithQuery("local-invite-cancel", "mid=" + messageId);

    return new LocalInviteCancelRequest(Method.POST, url, phoneNumbers, listener, errorListener);
  }

}
