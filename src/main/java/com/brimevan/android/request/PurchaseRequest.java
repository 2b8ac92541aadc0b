/*
 * Builds a GET to the purchase endpoint with a song title and artist in the query string.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseRequest extends BaseRequest{
  public PurchaseRequest (int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static PurchaseRequest create (String title, String artist, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // A null title or artist leaves an empty value, so null for both gives "?title=&artist=".
    String titleEnc = "";
    if (title != null) {
      try {
        // Encoding turns "AC/DC" into "AC%2FDC", so slashes, spaces and ampersands cannot break
        // the query.
        titleEnc = URLEncoder.encode(title, "utf-8");
      } catch (UnsupportedEncodingException e) {

      }
    }
    String artistEnc = "";
    if (artist != null) {
      try {
        artistEnc = URLEncoder.encode(artist, "utf-8");
      } catch (UnsupportedEncodingException e) {
      }
    }

    String api = ApiUtils.buildApiUrl("purchase") + "?title=" + titleEnc + "&artist=" + artistEnc;

    // BaseRequest appends "&packageName=com.shellanoo.mm", since the URL already holds a '?'.
    return new PurchaseRequest(Request.Method.GET, api, null, listener, errorListener);
  }
}
