/*
 * Error listener that ignores errors; MarkRequest uses it by default.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MarkErrorListener implements Response.ErrorListener {

  @Override
  public void onErrorResponse(VolleyError error) {
  }
}
