/*
 * Builds GET requests for the search endpoint and the video search endpoint, with the user's text
 * URL-encoded into the query.
 */
package com.brimevan.android.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class SearchRequest extends BaseRequest {

  public SearchRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static SearchRequest createSearch(String searchText, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // A null search text gives "?q=", an empty query, instead of failing.
    String searchTextEnc = "";
    if (searchText != null) {
      try {
        // For example "rock & roll" becomes "rock+%26+roll", so the ampersand is not read as a new
        // parameter.
        searchTextEnc = URLEncoder.encode(searchText, "utf-8");
      } catch (UnsupportedEncodingException e) {

      }
    }

    String apiUrl = ApiUtils.buildApiUrl("search") + "?q=" + searchTextEnc;

    return new SearchRequest(Request.Method.GET, apiUrl, null, listener, errorListener);
  }

  public static SearchRequest createSearchVideo (String title, String artist, String correlationId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // A null title or artist becomes an empty value, as in the text search.
    String titleEnc = "";
    if (title != null) {
      try {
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

    // Title and artist are encoded, but correlationId is put under video_type as given.
    String api = ApiUtils.buildApiUrl("search-video") + "?title=" + titleEnc + "&artist=" + artistEnc + "&video_type=" + correlationId;

    return new SearchRequest(Request.Method.GET, api, null, listener, errorListener);
  }
}
