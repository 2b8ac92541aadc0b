/*
 * Builds API URLs from the configured base URL and signs Volley requests for OAuth.
 * genOAuthHeaders gives OAuthSigner the method, the URL and, for POSTs whose body is not JSON, the
 * body text. buildBodyHashParam covers a body by hashing it with sha1Hex and appending the result
 * as a query parameter.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.brimevan.android.MMApplication;
import com.shellanoo.mm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Formatter;

import org.apache.commons.lang3.StringUtils;

public class ApiUtils {

    public static String genOAuthHeaders(Request request) {
        String result = "";
        try {
            OAuthSigner signer = new OAuthSigner(AppPreferences.getAccessToken(), AppPreferences.getTokenSecret());
            if (signer != null && request != null) {
                // Any method other than GET is signed as POST.
                String method = request.getMethod() == Request.Method.GET ? "GET" : "POST";
                String postParameters = null;

                if (request.getMethod() == Request.Method.POST && request.getBody() != null) {
                    String contentType = request.getBodyContentType();
                    // The match needs the trailing semicolon, so a content type of exactly
                    // "application/json" is signed with its body as parameters.
                    boolean isJson = StringUtils.containsIgnoreCase(contentType, "application/json;");

                    if (!isJson) {
                        postParameters = new String(request.getBody(), "UTF-8");
                    }
                }

                result = signer.sign(method, request.getUrl(), postParameters);
            }
        } catch (Exception e) {
            // On any failure the empty string is returned instead of an exception.
            Log.e("ApiUtils", "Error in genOAuthHeaders: " + e.getMessage());
        }
        return result;
    }

    public static String buildApiUrl(String endpoint) {
        return buildApiUrlWithQuery(endpoint, null);
    }

    public static String buildApiUrlWithQuery(String endpoint, String queryString) {
        Context context = MMApplication.getAppContext();
        // With endpoint "users" and query "a=1" this gives base + "/users?a=1"; a null query adds
        // nothing.
        return String.format("%s/%s%s", context.getString(R.string.api_base_url), endpoint,
                queryString == null ? "" : ("?" + queryString));
    }

    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        // Each byte becomes two lowercase hex digits; negative bytes are read as unsigned, so -1
        // gives "ff".
        for (byte b : bytes) formatter.format("%02x", b);
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static String sha1Hex(String data) {
        String result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(data.getBytes("UTF-8"));
            result = toHex(md.digest());
        } catch (Exception e) {
            Log.e("ApiUtils", "Error creating sha1, error: " + e, e);
        }

        return result;
    }

    public static String buildBodyHashParam(String url, String body) {
        String paramPrefix = url.contains("?") ? "&" : "?";

        String bodyHash = sha1Hex(body);
        if (bodyHash != null) {
            try {
                // The 40-character hex text, not the raw digest, is Base64-encoded; Base64.DEFAULT
                // appends a newline, which URL encoding turns into %0A.
                bodyHash = new String(Base64.encode(bodyHash.getBytes(), Base64.DEFAULT), "utf-8");
                bodyHash = URLEncoder.encode(bodyHash, "utf-8");
                return paramPrefix + "oauth_body_hash=" + bodyHash;
            } catch (UnsupportedEncodingException e) {
                Log.e("ApiUtils", "Error genBodyHash, error: " + e, e);
            }
        }

        return null;
    }
}
