/*
 * Error listener with an empty body, used where failures should be silent.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NoOpErrorListener implements Response.ErrorListener {
  @Override
  public void onErrorResponse(VolleyError error) {
  }
}
