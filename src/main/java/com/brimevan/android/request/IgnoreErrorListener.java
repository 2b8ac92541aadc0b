/*
 * Error listener that discards every error it receives.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener implements Response.ErrorListener {
  @Override
  public void onErrorResponse(VolleyError error) {

  }
}
