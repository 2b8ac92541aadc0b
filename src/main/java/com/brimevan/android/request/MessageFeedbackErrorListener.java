/*
 * Wraps an error listener so each error first goes to MessageFeedbackRequest.handleAuthError and
 * then to the delegate, but only when a delegate exists.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

final class MessageFeedbackErrorListener implements Response.ErrorListener {

  final Response.ErrorListener delegate;

  MessageFeedbackErrorListener(ErrorListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onErrorResponse(VolleyError error) {

    MessageFeedbackRequest.handleAuthError(error);

    if (this.delegate != null) {
      this.delegate.onErrorResponse(error);
    }

  }
}
