/*
 * Builds an authenticated POST to send-playlist whose JSON body holds the title and the song
 * array, with the recipients URL-encoded in the query. AuthJsonRequest derives its URL suffix from
 * the full URL and the body at construction, so both must be complete before the constructor runs.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSendRequest extends AuthJsonRequest {

  public static final String TAG = PlaylistSendRequest.class.getName();

  public PlaylistSendRequest(int method, String url, JSONObject jsonObject, Listener responseListener,
      ErrorListener errorListener) {

    super(method, url, jsonObject, responseListener, errorListener);

    // The class-name tag lets all playlist sends be found together in the request queue.
    this.setTag(TAG);
  }

  public static PlaylistSendRequest sendPlaylist(String title, String phoneNumbers,
      JSONArray songs, Listener listener, ErrorListener errorListener) {

    // Body json data
    JSONObject data = new JSONObject();
    // A JSONException is only printed, so the body is sent with whatever fields were put before
    // it.
    try {
      data.put("title", title);
      data.put("songs", songs);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // phoneNumbers is URL-encoded, so a "+" in a number stays a "+"; the body hash is computed
    // over this full URL.
    String recipients = phoneNumbers;
    try {
      // For example, "+111,+222" encodes to "%2B111%2C%2B222"; if the charset is refused, the raw
      // string is used.
      recipients = URLEncoder.encode(phoneNumbers, "utf-8");
    } catch (UnsupportedEncodingException e) {

    }
    String url = ApiUtils.buildApiUrl("send-playlist") + "?recipients=" + recipients;

    return new PlaylistSendRequest(Method.POST, url, data, listener, new PlaylistSendErrorListener(errorListener));
  }

}
