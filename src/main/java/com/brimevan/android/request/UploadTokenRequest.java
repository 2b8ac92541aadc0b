/*
 * Fetches upload credentials with a GET and, while parsing on a Volley worker thread, packs the
 * returned fields into an AWSBundle stored back on the same JSON object. Auth errors are checked
 * before the caller's error listener runs.
 */
package com.brimevan.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimevan.android.libraries.ApiUtils;
import com.brimevan.android.models.AWSBundle;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenRequest extends BaseRequest {

  public static final String TAG4 = UploadTokenRequest.class.getName();

  public UploadTokenRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);
  }

  public static UploadTokenRequest create (Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    String api = "upload-token";
    return new UploadTokenRequest(Request.Method.GET,
        ApiUtils.buildApiUrl(api), null, listener, new UploadTokenErrorDelegate(errorListener));
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      String jsonString =
          new String(response.data,
              HttpHeaderParser.parseCharset(response.headers));

      JSONObject jsonObject = new JSONObject(jsonString);
      // getString throws JSONException when any of the six keys is missing, which becomes a
      // ParseError and means the success listener is never called.
      jsonObject.put("aws_bundle", new AWSBundle(jsonObject.getString("region"),
          jsonObject.getString("access_key"), jsonObject.getString("secret_key"),
          jsonObject.getString("upload_id"), jsonObject.getString("bucket"), jsonObject.getString("session_token"), 999999L));

      // The bundle is stored as a Java object under "aws_bundle", so listeners read it with get
      // and a cast, not as nested JSON.
      return Response.success(jsonObject,
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JSONException je) {
      return Response.error(new ParseError(je));
    }
  }
}
