/*
 * Builds a POST to the call-me endpoint that carries the uid and, when it can be read, a
 * two-letter locale from the app configuration.
 */
package com.brimevan.android.request;

import android.content.res.Configuration;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

public class CallMeRequest extends BaseRequest {

  public CallMeRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static CallMeRequest callMe(final String uid, Listener listener,
      ErrorListener errorListener) {

    Map params = new HashMap();

    try {
      Configuration configuration = MMApplication.getAppContext().getResources().getConfiguration();
      // Keeps the first two characters of the locale string, so "en_US" becomes "en"; any
      // exception here, such as a missing context or a shorter string, just leaves locale out.
      params.put("locale", configuration.locale.toString().substring(0, 2));
    } catch (Exception ex) {
    }

    params.put("uid", uid);

    String url = ApiUtils.buildApiUrl("call-me");

    return new CallMeRequest(Method.POST, url, params, listener, errorListener);
  }

}
