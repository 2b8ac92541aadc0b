/*
 * Builds the POST that asks the server to send an activation code for a user id, with the device
 * language when it can be read.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendActivationRequest extends BaseRequest {

  public SendActivationRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static SendActivationRequest create(String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    Map<String, String> params = new HashMap<>();
    try {
      // "en_US" gives "en"; a null context or a locale string under two characters throws, the
      // catch swallows it, and the request goes out without a locale.
      String locale = MMApplication.getAppContext().getResources().getConfiguration().locale.toString().substring(0, 2);
      params.put("locale", locale);
    } catch (Exception e) {

    }
    params.put("uid", userId);
    return new SendActivationRequest(Request.Method.POST, ApiUtils.buildApiUrl("send-activation"), params, listener, errorListener);
  }
}
