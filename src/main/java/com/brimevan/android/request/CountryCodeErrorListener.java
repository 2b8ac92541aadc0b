/*
 * Error listener that ignores every error it receives; CountryCodeRequest uses it.
 */
package com.brimevan.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CountryCodeErrorListener implements Response.ErrorListener {

  @Override
  public void onErrorResponse(VolleyError error) {
  }
}
