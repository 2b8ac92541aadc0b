/*
 * Volley request base that turns a response body into a JSONObject and hands it to one success
 * listener. The constructor adds the package name to each request, as a form field for POST and as
 * a query parameter otherwise, then turns caching off and installs a backoff retry policy. Headers
 * are built lazily on the first getHeaders call, which adds a User-Agent, and addAuthHeader
 * depends on that call to create the map before adding Authorization. handleAuthError is the
 * shared check that the error delegates run when a server reports an auth failure.
 */
package com.brimevan.android.request;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BackoffRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends Request<JSONObject> implements AuthRequest {
  public static final String TAG = BaseRequest.class.getName();
  /**
   * Form fields for the body; this may be the caller's own map, which then gets the packageName
   * entry added.
   */
  private final Map<String, String> params;
  private final Response.Listener<JSONObject> responseListener;
  /**
   * Built once by getHeaders and reused, so entries added later, such as Authorization, stay on
   * the request.
   */
  private Map<String, String> headers;
  private boolean ready;

  public BaseRequest(int method, String url, Map<String, String> params,
                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, resolveUrl(url, method), errorListener);
    // A POST with null params gets a fresh map so the packageName field has somewhere to go; other
    // methods keep whatever was passed, including null.
    this.params = params == null && method == Method.POST && isAppPackage()
        ? new HashMap<String, String>() : params;
    if (method == Method.POST) {
      if (isAppPackage()) {
        Map<String, String> bodyParams = this.params;
        if (bodyParams == null) {
          bodyParams = new HashMap<String, String>();
        }
        // When the caller passed a map, this entry is written into that same map.
        bodyParams.put("packageName", "com.shellanoo.mm");
      }
    }
    this.responseListener = listener;
    ready = true;
    configure();
  }

  public BaseRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    this(Method.GET, url, null, listener, errorListener);
  }

  // non-POST requests carry the package name in the query string
  private static String resolveUrl(String url, int method) {
    String resolvedUrl = url;
    if (method != Method.POST) {
      if (isAppPackage()) {
        resolvedUrl = appendPackageName(url);
      }
    }
    return resolvedUrl;
  }

  protected static void handleAuthError(VolleyError error) {
    try {
      // Only a 400 whose JSON body has ecode 3 counts; other statuses, other codes, a missing
      // ecode (read as 0) and bodies that are not JSON are ignored.
      if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
        JSONObject obj = new JSONObject(new String(error.networkResponse.data, "utf-8"));
        int code = obj.optInt("ecode", 0);
        // auth error
        if (code == 3) {
          // Auth state is cleared before the broadcast, so receivers see the signed-out state.
          AppPreferences.setAuthState(false);
          MMApplication.getAppContext().sendBroadcast(new Intent("com.shellanoo.mm.ACTION_ERROR")
              .putExtra("com.shellanoo.mm.EXTRA_ERROR_ACTION", "com.shellanoo.mm.ACTION_AUTH_ERROR"));
        }
      }
    } catch (JSONException e) {

    } catch (UnsupportedEncodingException e) {

    }
  }

  public static boolean isAppPackage() {
    // The literal is compared with itself, so this returns true.
    return "com.shellanoo.mm".equalsIgnoreCase("com.shellanoo.mm");
  }

  public static String appendPackageName(String url) {
    // Example: "cover-url?mid=4" becomes "cover-url?mid=4&packageName=com.shellanoo.mm", while
    // "upload-token" gets "?packageName=com.shellanoo.mm".
    if (url.contains("?")) {
      url += "&packageName=com.shellanoo.mm";
    } else {
      url += "?packageName=com.shellanoo.mm";
    }
    return url;
  }

  /**
   * Shortcut for a GET to the given API path with no params.
   */
  public static BaseRequest fromPath(String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    String api = ApiUtils.buildApiUrl(path);
    return new BaseRequest(api, listener, errorListener);
  }

  private void configure() {
    setShouldCache(false);
    this.setRetryPolicy(new BackoffRetryPolicy());
  }

  protected void deliverJson(JSONObject jsonObject) {
    this.responseListener.onResponse(jsonObject);
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public void addAuthHeader() {
    try {
      // Called for its side effect: it creates and stores the headers map if it is missing, so
      // headers is non-null for the put below.
      getHeaders();
      headers.put("Authorization", ApiUtils.genOAuthHeaders(this));
    } catch (AuthFailureError e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    deliverJson(response);
  }


  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    if (headers != null) {
      return headers;
    } else {
      headers = super.getHeaders();
      // Volley's default empty map cannot be changed, so it is replaced with a HashMap that
      // accepts entries.
      if (headers == null || headers.equals(Collections.emptyMap())) {
        headers = new HashMap<>();
      }
      Context ctx = MMApplication.getAppContext();
      if (ctx != null) {

        StringBuilder userAgent = new StringBuilder();
        // app version followed by the platform part of the system agent
        userAgent.append("BrimeVan/");
        try {
          // If the package info lookup fails, the version is left out and the prefix stays
          // "BrimeVan/".
          userAgent.append(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
          // swallow
        }
        userAgent.append(" ");
        final String candidate = System.getProperty("http.agent");
        // Keeps everything from the first space on, so "Agent/1 (Linux; U)" gives " (Linux; U)".
        // With the space appended above, the header reads "BrimeVan/1.0  (Linux; U)".
        String httpAgent = candidate.substring(candidate.indexOf(" "), candidate.length());
        userAgent.append(httpAgent);
        headers.put("User-Agent", userAgent.toString());
      }
    }
    return headers;
  }

  /**
   * Form fields for POST bodies. This is null when a non-POST request was built without params.
   */
  @Override
  protected Map<String, String> getParams() {
    return params;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    // The body is decoded with the charset from the response headers; bytes that cannot be decoded
    // or text that is not JSON become a ParseError for the error listener.
    try {
      String jsonString =
          new String(response.data,
              HttpHeaderParser.parseCharset(response.headers));

      return Response.success(new JSONObject(jsonString),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JSONException je) {
      return Response.error(new ParseError(je));
    }
  }
}
