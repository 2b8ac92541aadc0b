/*
 * Wraps an error listener so each error first reaches MessagesRequest.handleAuthError and then the
 * delegate, when one was given.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

final class MessagesErrorListener implements Response.ErrorListener {

  final Response.ErrorListener delegate;

  MessagesErrorListener(ErrorListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onErrorResponse(VolleyError error) {

    MessagesRequest.handleAuthError(error);

    if (this.delegate != null) {
      this.delegate.onErrorResponse(error);
    }

  }
}
