/*
 * Builds the GET request for the messages endpoint, tagged with TAG5, with the caller's error
 * listener wrapped so handleAuthError runs first.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class MessagesRequest extends BaseRequest {

  public static final String TAG5 = MessagesRequest.class.getName();

  public MessagesRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {

    super(method, url, params, listener, errorListener);

    // MessagesFragment cancels pending message loads by this tag before adding a new one.
    this.setTag(TAG5);
  }

  public static MessagesRequest getMessages(Listener listener, ErrorListener errorListener) {

    String url = ApiUtils.buildApiUrl("messages");

    // The wrapper accepts a null errorListener, in which case only handleAuthError runs.
    return new MessagesRequest(Method.GET, url, null, listener,
        new MessagesErrorListener(errorListener));
  }

}
