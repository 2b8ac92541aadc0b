// Stand-in for the app's own HTTP backend, the server behind the api_base_url setting
// (http://127.0.0.1:8765/api). It does the real work with its state in memory: sign-up by a texted
// 4-digit code, OAuth-signed calls, address books, messages with covers, pushes, and a small music
// catalogue (catalogue.json beside this file). Start it with BackendServer.start(port) or main.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer implements HttpHandler {

    static final String PACKAGE = "com.shellanoo.mm";
    /** Message "type" numbers, as the app's MessageType reads them. */
    static final String SONG = "1", LOVE = "3", JOINED = "4", PLAYLIST = "6";
    /** What country-code answers: a setting, there is no geo-IP here. */
    static final String COUNTRY_CODE = "44";

    private static final Set<String> POSTS = Set.of("send-activation", "validate", "call-me", "activate",
            "push-token", "contacts", "sync-contacts", "upload-media", "send", "send-playlist",
            "local-invite-cancel", "feedback", "log");
    private static final Set<String> GETS = Set.of("country-code", "params", "upload-token", "messages", "mark",
            "mark-download", "mark-read", "message-feedback", "categories", "category", "search", "search-video",
            "song_cover", "cover-url", "stream-url");
    private static final Set<String> SIGN_UP = Set.of("send-activation", "validate", "call-me", "activate",
            "country-code", "params");

    static final class Account {
        final String number;
        String name, token, secret, pushToken;
        final Set<String> addressBook = new HashSet<>();
        final List<Long> viewed = new ArrayList<>();
        final Map<String, List<JsonElement>> sent = new HashMap<>();

        Account(String number) {
            this.number = number;
        }
    }

    static final class Upload {
        final String owner;
        byte[] data;
        String ext, url;

        Upload(String owner) {
            this.owner = owner;
        }
    }

    static final class Message {
        final long mid;
        final String sender;
        final List<String> recipients;
        final JsonObject json = new JsonObject();
        final Set<String> downloaded = new HashSet<>(), read = new HashSet<>(), inviteCancelled = new HashSet<>();

        Message(long mid, String sender, List<String> recipients) {
            this.mid = mid;
            this.sender = sender;
            this.recipients = recipients;
        }
    }

    /** An answer other than 200: HTTP status and the body's ecode. */
    static final class Fail extends RuntimeException {
        final int status, ecode;

        Fail(int status, int ecode) {
            this.status = status;
            this.ecode = ecode;
        }
    }

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final JsonArray categories;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** Pending sign-ups by number: {code, millis when texted}. */
    private final Map<String, String[]> pending = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Long, Message> messages = new HashMap<>();
    /** Undelivered messages by recipient number, members or not. */
    private final Map<String, List<Message>> inbox = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private long nextMid = 1;

    private BackendServer(int port) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/catalogue.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement song : data.getAsJsonArray("songs")) {
            songs.put(song.getAsJsonObject().get("id").getAsString(), song.getAsJsonObject());
        }
        categories = data.getAsJsonArray("categories");
        // The settings the app reads, as strings (it parses the numbers with Long/Integer.valueOf).
        String[] settings = {"val.sess.dur", "172800", "callme.interval", "86400", "callme.countdown", "150",
            "resend.code.interval", "60", "invite.force", "false", "invite.force.interval", "86400",
            "invite.join.interval", "0", "invite.break.interval", "31536000", "invite.min.msgs", "5",
            "failed.check.delay", "600000", "favorites.days", "30", "favorites.received", "1", "favorites.sent", "3",
            "max.favorites", "8", "ex.search.max", "5", "most.played", "1", "rate.login.count", "3",
            "rate.login.interval", "172800", "rate.show.interval", "864000", "yt.video", "true",
            "yt.logo.visibility", "1", "show.provider.header", "true"};
        for (int i = 0; i < settings.length; i += 2) {
            params.put(settings[i], settings[i + 1]);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api/", this);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[backend] serving " + server.base);
    }

    /** The operator changes a setting that params serves to the apps (a number as a string). */
    public synchronized void setParam(String name, String value) {
        params.put(name, value);
    }

    /** The last code texted or spoken to this number, as its owner would read it. */
    public synchronized String lastCode(String number) {
        return codes.get(digits(number));
    }

    /** Takes the pushes queued for this push token (each: "message" = display text, "type" = message type). */
    public synchronized List<Map<String, String>> takePushes(String pushToken) {
        List<Map<String, String>> taken = pushes.remove(pushToken);
        return taken == null ? new ArrayList<>() : taken;
    }

    /** What this member sent to an endpoint: feedback, log, contacts or local-invite-cancel. */
    public synchronized List<JsonElement> sent(String number, String endpoint) {
        Account a = accounts.get(digits(number));
        return a == null ? new ArrayList<>() : new ArrayList<>(a.sent.getOrDefault(endpoint, List.of()));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring("/api/".length());
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if ("GET".equals(method) && serveFile(ex, path)) {
                return;
            }
            if (!(POSTS.contains(path) ? "POST" : GETS.contains(path) ? "GET" : "").equals(method)) {
                throw new Fail(404, 1);
            }
            if (path.equals("upload-media")) {
                uploadMedia(MediaFiles.multipart(type, body));
                reply(ex, 200, new JsonObject());
                return;
            }
            // The app signs a POST body as form parameters unless its type has "application/json;".
            boolean json = type.toLowerCase().contains("application/json;");
            Map<String, String> query = OAuthCheck.decodeForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = "POST".equals(method) && !json
                    ? OAuthCheck.decodeForm(new String(body, StandardCharsets.UTF_8)) : null;
            Map<String, String> p = new HashMap<>(query);
            if (form != null) {
                p.putAll(form);
            }
            // The app adds packageName to GET queries and form bodies (not to JSON bodies).
            if (!json && !PACKAGE.equals(p.get("packageName"))) {
                throw new Fail(400, 1);
            }
            if (SIGN_UP.contains(path)) {
                reply(ex, 200, signUp(path, p));
                return;
            }
            Account me = signer(ex, method, query, form);
            if (me == null || json && !String.valueOf(OAuthCheck.bodyHash(body)).equals(query.get("oauth_body_hash"))) {
                throw new Fail(400, 3);
            }
            reply(ex, 200, api(path, p, me, json ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)) : null));
        } catch (Fail f) {
            reply(ex, f.status, obj("ecode", f.ecode));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 400, obj("ecode", 1));
        }
    }

    /** The member whose token signed this request with its secret, or null. */
    private Account signer(HttpExchange ex, String method, Map<String, String> query, Map<String, String> form) {
        Map<String, String> oauth = OAuthCheck.header(ex.getRequestHeaders().getFirst("Authorization"));
        Account a = oauth == null ? null : tokens.get(oauth.get("oauth_consumer_key"));
        String host = ex.getRequestHeaders().getFirst("Host");
        host = (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host).toLowerCase();
        if (host.endsWith(":80")) {
            host = host.substring(0, host.length() - 3);
        }
        String url = "http://" + host + ex.getRequestURI().getRawPath();
        return a != null && OAuthCheck.signed(oauth, a.secret, "GET".equals(method) ? "GET" : "POST", url, query, form)
                ? a : null;
    }

    private JsonObject signUp(String path, Map<String, String> p) {
        if (path.equals("country-code")) {
            return obj("code", COUNTRY_CODE);
        }
        if (path.equals("params")) {
            JsonObject o = new JsonObject();
            params.forEach(o::addProperty);
            return o;
        }
        String number = digits(p.get("uid"));
        if (number.isEmpty()) {
            throw new Fail(400, 1);
        }
        switch (path) {
            case "send-activation":
                String code = String.format("%04d", random.nextInt(10000));
                pending.put(number, new String[] {code, String.valueOf(System.currentTimeMillis())});
                codes.put(number, code);
                System.out.println("[backend] SMS to " + number + ": your code is " + code);
                return obj("uid", number, "call", true);
            case "call-me":
                String[] pend = pending.get(number);
                if (pend == null) {
                    throw new Fail(404, 1);
                }
                codes.put(number, pend[0]);
                System.out.println("[backend] call to " + number + ": your code is " + pend[0]);
                return new JsonObject();
            case "validate":
                checkCode(number, p.get("c"));
                return new JsonObject();
            default: // activate
                checkCode(number, p.get("c"));
                pending.remove(number);
                boolean joined = !accounts.containsKey(number);
                Account a = accounts.computeIfAbsent(number, Account::new);
                tokens.remove(a.token);
                a.name = p.getOrDefault("name", "");
                a.token = hex(16);
                a.secret = hex(16);
                tokens.put(a.token, a);
                if (joined) {
                    for (Account other : new ArrayList<>(accounts.values())) {
                        if (other != a && other.addressBook.contains(number)) {
                            store(a, List.of(other.number), JOINED, new JsonObject());
                        }
                    }
                }
                return obj("token", a.token, "secret", a.secret);
        }
    }

    private void checkCode(String number, String code) {
        String[] pend = pending.get(number);
        long lifetime = Long.parseLong(params.get("val.sess.dur")) * 1000;
        if (pend == null || !pend[0].equals(code) || System.currentTimeMillis() - Long.parseLong(pend[1]) > lifetime) {
            throw new Fail(400, 2);
        }
    }

    private JsonObject api(String path, Map<String, String> p, Account me, JsonElement body) {
        switch (path) {
            case "push-token":
                me.pushToken = p.get("token");
                return new JsonObject();
            case "contacts":
                keep(me, path, body);
                for (JsonElement n : body.getAsJsonArray()) {
                    String number = digits(n.getAsString());
                    me.addressBook.add(number);
                    if ("1".equals(p.get("invite")) && !accounts.containsKey(number)) {
                        System.out.println("[backend] SMS to " + number + ": " + me.name + " invites you to join");
                    }
                }
                return new JsonObject();
            case "sync-contacts":
                JsonArray members = new JsonArray();
                for (JsonElement n : body.getAsJsonArray()) {
                    if (accounts.containsKey(digits(n.getAsString()))) {
                        members.add(n.getAsString());
                    }
                }
                return obj("members", members);
            case "upload-token":
                String id = hex(8);
                uploads.put(id, new Upload(me.number));
                // Only upload_id is used: the other fields name a cloud store this server does not have.
                return obj("upload_id", id, "region", "local", "bucket", "", "access_key", "", "secret_key", "",
                        "session_token", "");
            case "send":
                return send(me, p);
            case "send-playlist":
                return sendPlaylist(me, p, body.getAsJsonObject());
            case "messages":
                JsonArray list = new JsonArray();
                for (Message m : inbox.getOrDefault(me.number, List.of())) {
                    list.add(m.json);
                }
                JsonArray viewed = new JsonArray();
                me.viewed.forEach(viewed::add);
                me.viewed.clear();
                return obj("messages", list, "viewed", viewed);
            case "mark":
                long upTo = Long.parseLong(p.get("mid"));
                inbox.getOrDefault(me.number, new ArrayList<>()).removeIf(m -> m.mid <= upTo);
                return new JsonObject();
            case "mark-download":
                message(p.get("mid"), me).downloaded.add(me.number);
                return new JsonObject();
            case "mark-read":
                for (String mid : p.get("mid").split(",")) {
                    Message m = messages.get(Long.parseLong(mid.trim()));
                    if (m != null && m.recipients.contains(me.number) && m.read.add(me.number)
                            && accounts.containsKey(m.sender)) {
                        accounts.get(m.sender).viewed.add(m.mid);
                    }
                }
                return new JsonObject();
            case "message-feedback":
                return feedback(me, p);
            case "local-invite-cancel":
                Message invited = message(p.get("mid"), me);
                keep(me, path, body);
                body.getAsJsonArray().forEach(n -> invited.inviteCancelled.add(digits(n.getAsString())));
                return new JsonObject();
            case "feedback":
                JsonObject f = new JsonObject();
                p.forEach(f::addProperty);
                f.remove("packageName");
                keep(me, path, f);
                return new JsonObject();
            case "log":
                body.getAsJsonArray().forEach(e -> keep(me, path, e));
                return new JsonObject();
            default:
                return music(path, p, me);
        }
    }

    private JsonObject send(Account me, Map<String, String> p) {
        List<String> raw = numbers(p.get("recipients"));
        JsonObject f = obj("video_id", p.get("video_id"), "video_type", p.get("video_type"),
                "username", p.get("username"), "song_name", p.get("song_name"), "album_name", p.get("album_name"),
                "artist_name", p.get("artist_name"));
        if ("1".equals(p.get("cover"))) {
            Upload u = uploads.get(p.get("upload_id"));
            if (u == null || !u.owner.equals(me.number)) {
                throw new Fail(404, 1);
            }
            f.addProperty("cover_url", u.url != null ? u.url : base + "/media/" + p.get("upload_id"));
        }
        Message m = store(me, digits(raw), SONG, f);
        JsonArray sms = new JsonArray();
        for (String n : raw) {
            if (!accounts.containsKey(digits(n))) {
                sms.add(n);
            }
        }
        return obj("mid", m.mid, "sms", obj("numbers", sms, "message", me.name + " sent you \""
                + p.get("song_name") + "\" by " + p.get("artist_name") + ". Get the app to listen."));
    }

    private JsonObject sendPlaylist(Account me, Map<String, String> p, JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("songs")) {
            JsonObject song = e.getAsJsonObject().deepCopy();
            JsonObject known = song.has("video_id") ? songs.get(song.get("video_id").getAsString()) : null;
            if (known != null) {
                song.addProperty("cover", coverUrl(known));
            }
            list.add(song);
        }
        String title = body.has("title") ? body.get("title").getAsString() : "";
        Message m = store(me, digits(numbers(p.get("recipients"))), PLAYLIST,
                obj("playlist", obj("title", title, "songs", list)));
        return obj("mid", m.mid);
    }

    /** Love or comment on a message: a feedback message to the other side (original_mid, text). */
    private JsonObject feedback(Account me, Map<String, String> p) {
        Message original = message(p.get("mid"), me);
        JsonObject f = new JsonObject();
        for (String k : List.of("video_id", "video_type", "username", "cover_url", "song_name", "album_name", "artist_name")) {
            if (original.json.has(k)) {
                f.add(k, original.json.get(k));
            }
        }
        f.addProperty("original_mid", String.valueOf(original.mid));
        f.addProperty("text", p.getOrDefault("text", ""));
        if (p.get("type") == null) {
            throw new Fail(400, 1);
        }
        store(me, original.sender.equals(me.number) ? original.recipients : List.of(original.sender), p.get("type"), f);
        return new JsonObject();
    }

    /** Stores a message for each recipient and queues a push for each member with a push id. */
    private Message store(Account from, List<String> to, String type, JsonObject fields) {
        Message m = new Message(nextMid++, from.number, to);
        JsonObject j = m.json;
        j.addProperty("mid", m.mid);
        j.addProperty("created_by", from.number);
        j.addProperty("dir", 2);
        j.addProperty("system", "0");
        j.addProperty("name", from.name);
        j.addProperty("recipients", String.join(",", to));
        j.addProperty("created_at", System.currentTimeMillis() / 1000);
        j.addProperty("type", type);
        j.addProperty("original_mid", "0");
        j.addProperty("text", "");
        fields.entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        messages.put(m.mid, m);
        String alert = type.equals(SONG) ? from.name + " sent you a song"
                : type.equals(PLAYLIST) ? from.name + " sent you a playlist"
                : type.equals(JOINED) ? from.name + " joined"
                : type.equals(LOVE) ? from.name + " loved your song"
                : from.name + ": " + j.get("text").getAsString();
        for (String n : to) {
            inbox.computeIfAbsent(n, k -> new ArrayList<>()).add(m);
            Account a = accounts.get(n);
            if (a != null && a.pushToken != null) {
                pushes.computeIfAbsent(a.pushToken, k -> new ArrayList<>()).add(Map.of("message", alert, "type", type));
            }
        }
        return m;
    }

    /** A message this member sent or received. */
    private Message message(String mid, Account me) {
        Message m = messages.get(Long.parseLong(mid));
        if (m == null || !m.sender.equals(me.number) && !m.recipients.contains(me.number)) {
            throw new Fail(404, 1);
        }
        return m;
    }

    private JsonObject music(String path, Map<String, String> p, Account me) {
        JsonArray results = new JsonArray();
        switch (path) {
            case "categories":
                for (JsonElement c : categories) {
                    JsonObject o = c.getAsJsonObject();
                    results.add(obj("id", o.get("id").getAsString(), "title", o.get("title").getAsString(),
                            "cover", coverUrl(o)));
                }
                return obj("results", results);
            case "category":
                for (JsonElement c : categories) {
                    if (c.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
                        c.getAsJsonObject().getAsJsonArray("songs").forEach(id -> results.add(item(songs.get(id.getAsString()))));
                        return obj("results", results);
                    }
                }
                throw new Fail(404, 1);
            case "search":
                // Every word of q in the title or artist; grouped by provider type "1" / "2".
                JsonObject groups = new JsonObject();
                String[] words = p.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
                for (JsonObject s : songs.values()) {
                    String text = (s.get("title").getAsString() + " " + s.get("artist").getAsString()).toLowerCase();
                    boolean all = !words[0].isEmpty();
                    for (String w : words) {
                        all &= text.contains(w);
                    }
                    if (all) {
                        String group = s.get("type").getAsString();
                        if (!groups.has(group)) {
                            groups.add(group, new JsonArray());
                        }
                        groups.getAsJsonArray(group).add(item(s));
                    }
                }
                return groups;
            case "search-video":
                for (JsonObject s : like(p.get("title"), p.get("artist"))) {
                    if (p.get("video_type") == null || s.get("type").getAsString().equals(p.get("video_type"))) {
                        results.add(obj("id", s.get("id").getAsString()));
                    }
                }
                return obj("results", results);
            case "song_cover":
                Set<String> covers = new LinkedHashSet<>();
                like(p.get("title"), p.get("artist")).forEach(s -> covers.add(coverUrl(s)));
                covers.forEach(results::add);
                return obj("covers", results);
            case "cover-url":
                Message m = message(p.get("mid"), me);
                if (!m.json.has("cover_url")) {
                    throw new Fail(404, 1);
                }
                return obj("cover_url", m.json.get("cover_url").getAsString());
            default: // stream-url
                JsonObject song = songs.get(p.get("id"));
                if (song == null || !song.get("type").getAsString().equals(p.get("type"))) {
                    throw new Fail(404, 1);
                }
                return obj("url", base + "/audio/" + p.get("id") + ".wav");
        }
    }

    /** Catalogue songs whose title and artist match the given ones (either containing the other). */
    private List<JsonObject> like(String title, String artist) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            if (near(s.get("title").getAsString(), title) && near(s.get("artist").getAsString(), artist)) {
                found.add(s);
            }
        }
        return found;
    }

    private static boolean near(String field, String wanted) {
        String a = field.toLowerCase(), b = wanted == null ? "" : wanted.toLowerCase().trim();
        return b.isEmpty() || a.contains(b) || b.contains(a);
    }

    private JsonObject item(JsonObject s) {
        return obj("id", s.get("id").getAsString(), "title", s.get("title").getAsString(),
                "artist", s.get("artist").getAsString(), "album", s.get("album").getAsString(),
                "cover", coverUrl(s), "video_type", s.get("type").getAsString());
    }

    private String coverUrl(JsonObject o) {
        return base + "/cover/" + o.get("cover").getAsString() + ".png";
    }

    /** Uploaded images, placeholder covers and placeholder audio, by URL. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("media/")) {
            Upload u = uploads.get(path.substring(6));
            if (u == null || u.data == null) {
                throw new Fail(404, 1);
            }
            String ext = String.valueOf(u.ext).toLowerCase();
            reply(ex, 200, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg", u.data);
        } else if (path.matches("cover/[0-9a-fA-F]{6}\\.png")) {
            reply(ex, 200, "image/png", MediaFiles.png(Integer.parseInt(path.substring(6, 12), 16), 200));
        } else if (path.startsWith("audio/") && path.endsWith(".wav") && songs.containsKey(path.substring(6, path.length() - 4))) {
            int index = new ArrayList<>(songs.keySet()).indexOf(path.substring(6, path.length() - 4));
            reply(ex, 200, "audio/wav", MediaFiles.wav(262 * Math.pow(2, index / 12.0), 4));
        } else {
            return false;
        }
        return true;
    }

    /** upload-media: the image file (or a URL) for an upload slot. */
    private void uploadMedia(Map<String, byte[]> parts) {
        Upload u = uploads.get(text(parts.get("upload_id")));
        if (u == null) {
            throw new Fail(404, 1);
        }
        if (parts.containsKey("filedata")) {
            u.data = parts.get("filedata");
            u.ext = text(parts.get("ext"));
        } else if (parts.containsKey("url")) {
            u.url = text(parts.get("url"));
        } else {
            throw new Fail(400, 1);
        }
    }

    private static void keep(Account me, String endpoint, JsonElement what) {
        me.sent.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(what);
    }

    private static List<String> numbers(String commaList) {
        List<String> result = new ArrayList<>();
        for (String n : String.valueOf(commaList).split(",")) {
            if (!digits(n).isEmpty()) {
                result.add(n.trim());
            }
        }
        if (result.isEmpty()) {
            throw new Fail(400, 1);
        }
        return result;
    }

    private static List<String> digits(List<String> numbers) {
        List<String> result = new ArrayList<>();
        numbers.forEach(n -> result.add(digits(n)));
        return result;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8).trim();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** A JSON object of name/value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
