/*
 * Runs BaseRequest.handleAuthError on each failed request first, then passes the same error to the
 * wrapped listener when one was given.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PlaylistSendErrorListener implements Response.ErrorListener {

  final Response.ErrorListener delegate;

  PlaylistSendErrorListener(Response.ErrorListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onErrorResponse(VolleyError error) {

    BaseRequest.handleAuthError(error);

    if (this.delegate != null) {
      this.delegate.onErrorResponse(error);
    }

  }
}
