/*
 * Builds a GET request to mark-read with the message id and the unread total in the query.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class MarkReadRequest extends BaseRequest {

  private MarkReadRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {

    super(method, url, params, listener, errorListener);
  }

  public static MarkReadRequest markRead(final String mid, final int unreadTotal,
      Listener listener, ErrorListener errorListener) {

    // A null listener is replaced by one that discards the response, while a null errorListener is
    // passed on as it is.
    if (listener == null) {
      listener = new MarkReadResponseListener();
    }

    // For example, mid "42" and unreadTotal 3 give "mid=42&total=3".
    final String query = String.format("mid=%s", mid) + "&" + String
        .format("total=%s", String.valueOf(unreadTotal));

    String url = ApiUtils.buildApiUrlWithQuery("mark-read", query);

    return new MarkReadRequest(Method.GET, url, null, listener, errorListener);
  }

}
