/*
 * Builds a GET to the decrypt-session endpoint that carries a session value and a script string in
 * the query.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class DecryptSessionRequest extends BaseRequest {
  
  private DecryptSessionRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }
  
  public static DecryptSessionRequest create (String session, 
                                              String js,
                                              Response.Listener<JSONObject> listener, 
                                              Response.ErrorListener errorListener) {

    // Only js is URL-encoded, so "a b" travels as "a+b"; session goes into the query unchanged.
    String jsEnc = null;
    try {
      jsEnc = URLEncoder.encode(js, "utf-8");
    } catch (UnsupportedEncodingException e) {
    }
    
    // If encoding failed, jsEnc is still null and String.format writes the text "null".
    String query = String.format("session=%s&js=%s", session, jsEnc);
    String path = "decrypt-session";
    return new DecryptSessionRequest(Request.Method.GET,
        ApiUtils.buildApiUrlWithQuery(path, query),
        null,
        listener,
        errorListener
        );
  }
}
