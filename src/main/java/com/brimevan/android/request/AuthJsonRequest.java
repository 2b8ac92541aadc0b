/*
 * Builds Volley JSON requests whose URL gets a suffix from ApiUtils.buildBodyHashParam, computed
 * from the URL and the body string. Caching is off and a BackoffRetryPolicy is used. getHeaders
 * builds one header map per request, adds a User-Agent made from the app version and the
 * http.agent system property, and keeps the map in the headers field. addAuthHeader depends on
 * that field being filled first, then adds Authorization. Responses are decoded with the charset
 * from the response headers and parsed as a single JSON object.
 */
package com.brimevan.android.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ApiUtils;
import com.brimevan.android.libraries.BackoffRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthJsonRequest extends JsonRequest implements AuthRequest {

  /**
   * This field is private and only ever set to true in initialize, so isReady always reports true.
   */
  private boolean authRequired;
  /**
   * Header map cached by getHeaders; it stays null until the first getHeaders call.
   */
  protected Map headers;

  private AuthJsonRequest(int method, String url, String query, Listener responseListener,
      ErrorListener errorListener) {

    // The suffix is computed from the bare URL before it is appended, so the suffix never feeds
    // into its own input; a null JSON argument gives a null body string here.
    super(method, url + ApiUtils.buildBodyHashParam(url, query), query,
        responseListener, errorListener);

    this.initialize();
  }

  public AuthJsonRequest(int method, String url, JSONArray jsonArray, Listener responseListener,
      ErrorListener errorListener) {

    this(method, url, jsonArray == null ? null : jsonArray.toString(), responseListener,
        errorListener);
  }

  public AuthJsonRequest(int method, String url, JSONObject jsonObject, Listener responseListener,
      ErrorListener errorListener) {

    this(method, url, jsonObject == null ? null : jsonObject.toString(), responseListener,
        errorListener);
  }

  private void initialize() {

    this.authRequired = true;

    this.setShouldCache(false);

    this.setRetryPolicy(new BackoffRetryPolicy());
  }

  @Override public boolean isReady() {
    // Would this request be authenticated?
    return this.authRequired;
  }

  @Override public void addAuthHeader() {
    // Add the Authorization header
    try {

      // Called for its side effect: it fills this.headers, so the put below never sees a null
      // field.
      this.getHeaders();

      this.headers.put("Authorization", ApiUtils.genOAuthHeaders(this));
    } catch (AuthFailureError ex) {

      // If getHeaders throws, the put is skipped and the request goes out without an Authorization
      // header.
      ex.printStackTrace();
    }
  }

  @Override
  public Map getHeaders() throws AuthFailureError {

    // Use the cache
    if (this.headers != null) {
      return this.headers;
    }

    this.headers = super.getHeaders();

    // Volley's default header map is empty and cannot be modified, so any empty result is replaced
    // by a HashMap that later puts can write to.
    if (this.headers == null || this.headers.equals(Collections.emptyMap())) {
      this.headers = new HashMap<String, String>();
    }

    Context context = MMApplication.getAppContext();

    // Without an app context no User-Agent is added, and the map is returned as it is.
    if (context != null) {

      StringBuilder version = new StringBuilder();
      version.append("BrimeVan/");

      try {

        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();

        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        // If the package is not found the version name is skipped, leaving "BrimeVan/"
        // followed by the agent part.
        version.append(packageInfo.versionName);
      } catch (PackageManager.NameNotFoundException ex) {
      }

      version.append(" ");
      String urlAgent = System.getProperty("http.agent");
      // Takes http.agent from its first space onward, the space included. For example, version
      // "1.0" and agent "Dalvik/x (Linux; U)" give "BrimeVan/1.0  (Linux; U)" with two spaces.
      version.append(urlAgent.substring(urlAgent.indexOf(" "), urlAgent.length()));

      this.headers.put("User-Agent", version.toString());
    }

    return this.headers;
  }

  @Override
  protected Response parseNetworkResponse(NetworkResponse response) {

    String jsonString;
    Response successResponse = null;

    try {

      // Bytes are decoded with the charset named in the response headers; an unknown charset ends
      // up as a ParseError below.
      jsonString = new String(response.data,
          HttpHeaderParser.parseCharset(response.headers));

      Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

      // Only a top-level JSON object parses; an array or other text raises JSONException and is
      // reported as a ParseError.
      successResponse = Response.success(new JSONObject(jsonString), cacheEntry);
    } catch (UnsupportedEncodingException ex) {
      return Response.error(new ParseError(ex));
    } catch (JSONException ex) {
      return Response.error(new ParseError(ex));
    }

    return successResponse;
  }

}
