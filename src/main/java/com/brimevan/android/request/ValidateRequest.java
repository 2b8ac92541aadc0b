/*
 * Builds the POST that checks a user id and code against the validate endpoint.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateRequest extends BaseRequest {

  public ValidateRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static ValidateRequest create (String userId, String code, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // Only uid and c are put here, with no locale as in the activate and push token requests;
    // BaseRequest then adds packageName to this same map.
    Map<String, String> params = new HashMap<String, String>();
    params.put("uid", userId);
    params.put("c", code);

    return new ValidateRequest(Request.Method.POST, ApiUtils.buildApiUrl("validate"), params, listener, errorListener);
  }
}
