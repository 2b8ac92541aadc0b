/*
 * Error listener wrapper for feedback requests that runs the shared auth-error check, then passes
 * the error on to the wrapped listener if one was given.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FeedbackErrorDelegate implements Response.ErrorListener {
  final Response.ErrorListener delegate;

  FeedbackErrorDelegate(Response.ErrorListener delegate) {
    this.delegate = delegate;
  }


  @Override
  public void onErrorResponse(VolleyError error) {
    MessageFeedbackRequest.handleAuthError(error);
    if (delegate != null) {
      delegate.onErrorResponse(error);
    }
  }
}
