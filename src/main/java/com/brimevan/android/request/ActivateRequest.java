/*
 * Builds the POST that submits an activation code for a user id, sent as form fields to the
 * activate endpoint.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateRequest extends BaseRequest {

  public ActivateRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static ActivateRequest create (String userId, String code, String countryCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    Map<String, String> params = new HashMap<String, String>();
    try {
      // The locale's first two characters become the language, so "en_US" sends "en"; any failure,
      // such as a null context or a locale string under two characters, leaves locale out.
      String locale = MMApplication.getAppContext().getResources().getConfiguration().locale.toString().substring(0, 2);
      params.put("locale", locale);
    } catch (Exception e) {

    }
    params.put("uid", userId);
    params.put("c", code);
    // The country code is sent under the "name" key.
    params.put("name", countryCode);
    params.put("dtype", "2");

    return new ActivateRequest(Request.Method.POST, ApiUtils.buildApiUrl("activate"), params, listener, errorListener);
  }
}
