package com.brimevan.android.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

/**
 * The HTTP stack of the app's request queues. It signs every ready AuthRequest (adds its OAuth
 * Authorization header) right before the request is sent, so each attempt carries a fresh
 * signature.
 */
public class CustomHttpStack extends HurlStack {

  @Override
  public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
      throws IOException, AuthFailureError {
    if (request instanceof AuthRequest && ((AuthRequest) request).isReady()) {
      ((AuthRequest) request).addAuthHeader();
    }
    return super.executeRequest(request, additionalHeaders);
  }
}
