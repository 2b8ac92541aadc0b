/*
 * Builds a GET request to the country-code endpoint. The constructor is private, so getCountryCode
 * is the only way to create one.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class CountryCodeRequest extends BaseRequest {

  private CountryCodeRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static CountryCodeRequest getCountryCode(Listener listener) {

    String url = ApiUtils.buildApiUrl("country-code");

    // Errors go to CountryCodeErrorListener, which discards them, so callers hear only about
    // success.
    return new CountryCodeRequest(Method.GET, url, null, listener, new CountryCodeErrorListener());
  }

}
