/*
 * Builds a GET to the stream-url endpoint whose errors first go through the auth check.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

import org.json.JSONObject;

public class StreamUrlRequest extends BaseRequest {

  public static final String TAG3 = StreamUrlRequest.class.getName();

  public StreamUrlRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static StreamUrlRequest create (String idtype, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // The idtype argument goes into id and url into type, both without encoding; for example "7"
    // and "yt" give "?id=7&type=yt".
    String api = ApiUtils.buildApiUrl("stream-url") + "?id=" + idtype + "&type=" + url;
    return new StreamUrlRequest(Request.Method.GET, api, null, listener, new StreamUrlErrorDelegate(errorListener));
  }
}
