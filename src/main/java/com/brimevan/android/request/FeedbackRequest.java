package com.brimevan.android.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brimevan.android.libraries.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {

  /**
   * Holds MessageFeedbackRequest's class name; it is used below as the Volley tag on each feedback
   * request.
   */
  public static final String TAG2 = MessageFeedbackRequest.class.getName();

  public FeedbackRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
    // The tag lets a RequestQueue cancel all these requests together with cancelAll(TAG2).
    setTag(TAG2);
  }

  /**
   * An empty or null description is left out; score, the fixed version string and the language
   * when it can be read are always sent. Example: "de_DE" adds locale "de".
   */
  public static FeedbackRequest create(Context context, int score, String feedbackDesc, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    Map<String, String> params = new HashMap<>();
    params.put("score", String.valueOf(score));
    if (!TextUtils.isEmpty(feedbackDesc)) {
      params.put("desc", feedbackDesc);
    }
    params.put("version", "1.0.1");
    try {
      String locale = context.getResources().getConfiguration().locale.toString().substring(0, 2);
      params.put("locale", locale);
    } catch (Exception e) {
      // ignore
    }
    String apiUrl = ApiUtils.buildApiUrl("feedback");

    // The caller's error listener is wrapped so a server auth failure is handled before the caller
    // hears of the error.
    return new FeedbackRequest(Request.Method.POST, apiUrl, params, listener, new FeedbackErrorDelegate(errorListener));
  }
}
