/*
 * Error listener with an empty body; errors from local invite cancel requests are dropped.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LocalInviteErrorListener implements Response.ErrorListener {

  @Override
  public void onErrorResponse(VolleyError error) {
  }
}
