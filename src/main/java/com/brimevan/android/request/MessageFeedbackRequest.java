/*
 * Builds two kinds of request, both tagged with TAG7. One is a GET to message-feedback that
 * carries the message id, the type and an encoded text value. The other is a POST to send that
 * submits a form of upload and song details. Only the send request wraps its error listener in
 * MessageFeedbackErrorListener, so handleAuthError runs first for it alone.
 */
package com.brimevan.android.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brimevan.android.libraries.ApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageFeedbackRequest extends BaseRequest {

  public static final String TAG7 = MessageFeedbackRequest.class.getName();

  public MessageFeedbackRequest(int method, String url, Map params, Listener listener,
      ErrorListener errorListener) {
    super(method, url, params, listener, errorListener);

    this.setTag(TAG7);
  }

  public static MessageFeedbackRequest sendFeedback(long messageId, int feedbackType,
      String receiverId, Listener listener, ErrorListener errorListener) {

    MessageFeedbackRequest mcfr;

    try {

      // Null becomes an empty string so encode has a string to work on; the text parameter is then
      // present but empty.
      if (receiverId == null) {
        receiverId = "";
      }

      // UTF-8 encoding turns "a b&c" into "a+b%26c", so spaces and ampersands cannot split the
      // query.
      String text = URLEncoder.encode(receiverId, "UTF-8");

      String url =
          ApiUtils.buildApiUrl("message-feedback") + "?mid=" + messageId + "&type="
              + feedbackType + "&text=" + text;

      mcfr = new MessageFeedbackRequest(Method.GET, url, null, listener, errorListener);
    } catch (UnsupportedEncodingException ex) {

      // Fallback if UTF-8 is reported as unsupported: the raw value is appended without encoding.
      String url =
          ApiUtils.buildApiUrl("message-feedback") + "?mid=" + messageId + "&type="
              + feedbackType + "&text=" + receiverId;

      mcfr = new MessageFeedbackRequest(Method.GET, url, null, listener, errorListener);
    }

    return mcfr;
  }

  public static MessageFeedbackRequest sendMessage(String uploadId, String recipients,
      String videoId, String videoType, String username, String songName, String albumName,
      String artistName, boolean includeOpening, Long duration, Listener listener,
      ErrorListener errorListener) {

    Map params = new HashMap();
    params.put("upload_id", uploadId);
    params.put("recipients", recipients);
    params.put("video_id", videoId);
    params.put("video_type", videoType);
    // username is sent only when it is non-null; the other values are put whatever they hold.
    if (username != null) {
      params.put("username", username);
    }
    params.put("song_name", songName);
    params.put("album_name", albumName);
    params.put("artist_name", artistName);
    // Duration arrives in milliseconds and is sent as whole seconds, so 90500 becomes "90"; a null
    // or non-positive value leaves the field out.
    if (duration != null && duration > 0) {
      params.put("duration", String.valueOf(duration / 1000));
    }
    // cover is sent as "1" only when the opening is included, and is left out otherwise.
    if (includeOpening) {
      params.put("cover", "1");
    }
    String url = ApiUtils.buildApiUrl("send");

    return new MessageFeedbackRequest(Method.POST, url, params, listener,
        new MessageFeedbackErrorListener(errorListener));
  }

}
