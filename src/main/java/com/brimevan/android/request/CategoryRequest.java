/*
 * Factory methods for GET requests to the categories and category endpoints.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.util.Map;

public class CategoryRequest extends BaseRequest {

  public CategoryRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static CategoryRequest getCategories(Listener listener, ErrorListener errorListener) {

    String url = ApiUtils.buildApiUrl("categories");

    // The list request wraps the caller's error listener in CategoryErrorListener, so
    // handleAuthError runs before it.
    return new CategoryRequest(Method.GET, url, null, listener,
        new CategoryErrorListener(errorListener));
  }

  public static CategoryRequest getCategory(final String id, Listener listener,
      ErrorListener errorListener) {

    // The id is appended to the query as given, without encoding, and this request passes
    // errorListener on unwrapped.
    String url = ApiUtils.buildApiUrl("category") + "?id=" + id;

    return new CategoryRequest(Method.GET, url, null, listener, errorListener);
  }

}
