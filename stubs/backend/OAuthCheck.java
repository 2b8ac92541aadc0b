// Stand-in for the app's backend (see BackendServer): checks the OAuth 1.0 signature that the app's
// libraries/ApiUtils, OAuthSigner and SignatureBaseBuilder write, by building the same base string.
package backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OAuthCheck {

    private OAuthCheck() {
    }

    /** RFC 3986 percent-encoding as the app's signer applies it; null gives "". */
    static String encode(String s) {
        if (s == null) {
            return "";
        }
        return URLEncoder.encode(s, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** Form or query text to names and values; a repeated name keeps its lowest value, as the app does. */
    static Map<String, String> decodeForm(String form) {
        Map<String, String> result = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.merge(name, value, (a, b) -> a.compareTo(b) <= 0 ? a : b);
        }
        return result;
    }

    /** The decoded parameters of an `OAuth k="v",...` header, or null when there is none. */
    static Map<String, String> header(String value) {
        if (value == null || !value.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String part : value.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String v = part.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                result.put(URLDecoder.decode(part.substring(0, eq).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    /**
     * True when oauth_signature is HMAC-SHA1 over method & url & sorted(oauth + query + form params)
     * with the key enc(secret)&. The method is "GET" or "POST"; form is null for JSON bodies.
     */
    static boolean signed(Map<String, String> oauth, String secret, String method, String url,
            Map<String, String> query, Map<String, String> form) {
        String signature = oauth.get("oauth_signature");
        if (signature == null || secret == null) {
            return false;
        }
        List<String[]> params = new ArrayList<>();
        for (Map<String, String> source : List.of(oauth, query, form == null ? Map.<String, String>of() : form)) {
            for (Map.Entry<String, String> e : source.entrySet()) {
                if (!"oauth_signature".equals(e.getKey())) {
                    params.add(new String[] {encode(e.getKey()), encode(e.getValue())});
                }
            }
        }
        // Sorted on "name value", so names compare first and then values.
        Collections.sort(params, (a, b) -> (a[0] + ' ' + a[1]).compareTo(b[0] + ' ' + b[1]));
        StringBuilder normalized = new StringBuilder();
        for (String[] p : params) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(p[0]).append('=').append(p[1]);
        }
        String base = method + '&' + encode(url) + '&' + encode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(secret) + '&').getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = Base64.getEncoder().encode(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    /** The app's oauth_body_hash of a JSON body: base64 of the hex SHA-1, with a trailing newline. */
    static String bodyHash(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII)) + "\n";
        } catch (Exception e) {
            return null;
        }
    }
}
