/*
 * Builds GET requests for cover image data, looked up either by media id or by song title and
 * artist.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CoverRequest extends BaseRequest {

  private CoverRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static CoverRequest createForMediaId(long mediaId, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener) {
    // The id is a long and needs no encoding; because the URL now has a '?', BaseRequest adds the
    // package name after it with '&'.
    String api = ApiUtils.buildApiUrl("cover-url") + "?mid=" + mediaId;
    return new CoverRequest(Request.Method.GET,
        api, null, listener, errorListener);
  }

  public static CoverRequest createForSong(String songTitle, String songArtist, Response.Listener<JSONObject> listener) {
    // These empty defaults mean a failed encoding sends an empty title or artist, not the raw
    // text.
    String titleEnc = "";
    String artistEnc = "";

    try {
      titleEnc = URLEncoder.encode(songTitle, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // ignore
    }
    try {
      artistEnc = URLEncoder.encode(songArtist, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // ignore
    }

    String api = ApiUtils.buildApiUrl("song_cover") + "?title=" + titleEnc + "&artist=" + artistEnc;
    return new CoverRequest(Request.Method.GET,
        api, null, listener, new NoOpErrorListener());
  }
}
