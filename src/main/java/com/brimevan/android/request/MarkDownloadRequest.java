/*
 * Builds a GET request to mark-download for a message id, with listeners that ignore both
 * outcomes.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class MarkDownloadRequest extends BaseRequest {

  private MarkDownloadRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {

    super(method, url, params, listener, errorListener);
  }

  public static MarkDownloadRequest markDownload(final String messageId) {

    // messageId must be non-null because toString is called on it; "abc" yields the query
    // "mid=abc".
    final String query =
        String.format("mid=%s", messageId.toString());

    String url = ApiUtils.buildApiUrlWithQuery("mark-download", query);

    return new MarkDownloadRequest(Method.GET, url, null, new MarkDownloadResponseListener(),
        new MarkDownloadErrorListener());
  }

}
