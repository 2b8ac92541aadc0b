/*
 * Builds the POST that registers a push token with the server, along with the device language and
 * a fixed dtype value.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushTokenRequest extends BaseRequest{
  public PushTokenRequest (int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static PushTokenRequest create (String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    Map<String, String> params = new HashMap<String, String>();
    try {
      // A locale such as "fr_FR" sends "fr"; if anything in the chain throws, the locale field is
      // left out.
      String locale = MMApplication.getAppContext().getResources().getConfiguration().locale.toString().substring(0, 2);
      params.put("locale", locale);
    } catch (Exception e) {

    }
    // The token is a form field, so Volley sends it form-encoded in the POST body.
    params.put("token", token);
    params.put("dtype", "2");

    return new PushTokenRequest(Request.Method.POST, ApiUtils.buildApiUrl("push-token"), params, listener, errorListener);
  }
}
