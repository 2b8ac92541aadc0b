/*
 * Builds GET requests to the mark endpoint for a numeric message id. Each request is tagged with
 * TAG6 so it can be found by tag in the request queue.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class MarkRequest extends BaseRequest {

  public static final String TAG6 = MarkRequest.class.getName();

  public MarkRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);

    this.setTag(TAG6);
  }

  public static MarkRequest markMessage(long messageId) {

    // Convenience overload that uses listeners which ignore both the response and errors.
    return markMessage(messageId, new MarkResponseListener(),
        new MarkErrorListener());
  }

  public static MarkRequest markMessage(long messageId, Listener listener,
      ErrorListener errorListener) {

    // For example, messageId 42 appends "?mid=42" to the mark endpoint URL.
    String url = ApiUtils.buildApiUrl("mark") + "?mid=" + messageId;

    return new MarkRequest(Method.GET, url, null, listener, errorListener);
  }

}
