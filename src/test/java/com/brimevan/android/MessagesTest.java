/*
 * Instrumented tests of the main screen's inbox, run under Robolectric against a local server that
 * the Host helper starts. Each test signs the user up with SignupTest.signUp, has one or more
 * Member objects act as other phones that send songs or playlists straight through the server's
 * HTTP endpoints, then drives the app with taps and swipes and checks the rows, notifications,
 * launched intents or what the server recorded. Member keeps its own token and secret from
 * activation and signs each later call with OAuth 1.0 HMAC-SHA1. Messages sent by a Member only
 * show once the app reloads, so most tests call reopen or swipe down after sending.
 */
package com.brimevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.MessagePlaylistActivity;
import com.brimevan.android.activities.SongActivityMessages;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shellanoo.mm.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The main screen and the inbox: messages another member sends arrive, are listed, played, loved,
 * commented on, deleted; pushes, failed sends, invites of non-members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessagesTest {

    /**
     * The user's own number, in the international form without a plus that the server returns as
     * created_by and that Member passes as the recipient.
     */
    static final String ME = "447911123456";
    /**
     * Numbers for the other phones; tests that add these as contacts prefix them with "+".
     */
    static final String SAM = "447911123460", KIM = "447911123461", DAN = "447911123462";

    /**
     * A fresh Host per test, started in setUp and stopped in tearDown, so no server state or app
     * state carries from one test to the next.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Started before anything else, because Member and every helper below reach the server and
        // app only through host.
        host = Host.start();
        // Songs as long as real ones, so that one outlasts the taps of a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void tearDown() {
        // Stops the server and app so that the next test's Host.start has nothing left over.
        host.stop();
    }

    @Test
    public void mainScreenOpensOnTheInboxListingMessagesNewestFirstUnreadMarked() throws Exception {
        // Sending only after signup, then reopening, makes the launch load both messages at once.
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        sam.sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        sam.sendSong(ME, "v100003", "Late Train Home", "The Quiet Hours");
        reopen();

        assertTrue(host.activity() instanceof LibraryActivity);
        // Position 0 of the pager is the inbox page.
        assertEquals(0, ((LibraryActivity) host.activity()).getCurrentPosition());
        assertEquals("Inbox", text(host.find(R.id.ab_view), R.id.abv_title_left));
        List<View> rows = rows();
        assertEquals(2, rows.size());
        // Newest first: the second send, "Late Train Home", heads the list although it was sent
        // last.
        assertEquals("The Quiet Hours - Late Train Home", text(rows.get(0), R.id.tv_media_data));
        assertEquals("Harbor Lights - Morning Tide", text(rows.get(1), R.id.tv_media_data));
        // A received message's date line ends in " - Received"; a sent one's ends in " - Sent"
        // (see aFailedSendCanBeRetried).
        assertTrue(text(rows.get(0), R.id.tv_date).endsWith(" - Received"));
        assertTrue(unread(rows.get(0)));
    }

    @Test
    public void pullToRefreshLoadsNewMessages() throws Exception {
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        // The message is on the server, but the list shown at signup is not reloaded until a
        // refresh.
        assertEquals(0, rows().size());

        host.swipeDown();
        assertEquals(1, rows().size());
        assertEquals("Harbor Lights - Morning Tide", text(rows().get(0), R.id.tv_media_data));
    }

    @Test
    public void withoutAConnectionPullToRefreshSaysSo() throws Exception {
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        // Only the app's network is switched off; Member connections bypass it.
        host.network(false);
        host.swipeDown();
        assertTrue(host.texts().toString(), host.texts().contains("No connection"));
        // Dismisses the error dialog; the failed refresh has left the list empty.
        host.tap("OK");
        assertEquals(0, rows().size());

        host.network(true);
        host.swipeDown();
        assertEquals(1, rows().size());
    }

    @Test
    public void pushShowsANotificationThatOpensTheMessagesPage() throws Exception {
        SignupTest.signUp(host);
        // Leaving the pager on Playlists makes the later check of position 0 show that the
        // notification's intent, not the last page shown, picks the page.
        host.tap(tab(2));
        // In the background the push is shown as a notification instead of reaching the open
        // screen.
        host.home();
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        // One message sent, so one push delivered.
        assertEquals(1, host.push());
        // The app posts its message notification under id 10.
        Notification n = notification(10);
        assertEquals("Sam sent you a song", notificationTitle(n));
        // Relaunches with the very intent the notification would fire when tapped.
        host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(0, ((LibraryActivity) host.activity()).getCurrentPosition());
        assertEquals("Harbor Lights - Morning Tide", text(rows().get(0), R.id.tv_media_data));
    }

    @Test
    public void theNotificationCountsUnreadMessagesUntilDismissed() throws Exception {
        SignupTest.signUp(host);
        host.home();
        Member sam = member(SAM, "Sam");
        sam.sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        sam.sendSong(ME, "v100003", "Late Train Home", "The Quiet Hours");
        // Two messages give one notification whose title counts them, not one per message.
        assertEquals(2, host.push());
        assertEquals("You have 2 new messages", notificationTitle(notification(10)));

        // Swiped away: the count starts again.
        notification(10).deleteIntent.send();
        // Lets the delete intent be handled before the next push arrives.
        host.settle();
        sam.sendSong(ME, "v100005", "Field Notes", "Mira Salt");
        assertEquals(1, host.push());
        // Back to a single message, the title names the sender again instead of counting.
        assertEquals("Sam sent you a song", notificationTitle(notification(10)));
    }

    @Test
    public void openingASongMessagePlaysItAndTellsTheSenderItWasRead() throws Exception {
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        // The mid returned by send is the one the sender later finds among its viewed mids.
        long mid = sam.sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();

        host.tap(rows().get(0));
        assertTrue(host.activity() instanceof SongActivityMessages);
        assertTrue(host.texts().toString(), host.texts().contains("Morning Tide"));
        assertTrue(host.find(R.id.btn_left).isSelected());
        // The server reports to the sender exactly this one mid as read.
        assertEquals("[" + mid + "]", sam.messages().get("viewed").toString());

        host.settle(3000); // the tips over the song go by
        host.back();
        // Back on the inbox the sender's name is no longer bold.
        assertFalse(unread(rows().get(0)));
    }

    @Test
    public void loveAndCommentReachTheSender() throws Exception {
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        long mid = sam.sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();
        host.tap(rows().get(0));

        // Love first, then the comment, so the feedback list below is in that order.
        host.tap(R.id.btn_love);
        host.tap(R.id.btn_reply);
        host.tap("Reply with a comment");
        host.type("Great tune");
        // Confirms the typed comment and sends it.
        host.done();

        List<String> feedback = new ArrayList<>();
        // Every feedback message the sender gets refers back to the song message through
        // original_mid.
        for (JsonElement m : sam.messages().getAsJsonArray("messages")) {
            JsonObject o = m.getAsJsonObject();
            assertEquals(String.valueOf(mid), o.get("original_mid").getAsString());
            feedback.add(o.get("type").getAsString() + ":" + o.get("text").getAsString());
        }
        // Love arrives as type 3 with empty text, the comment as type 2 with its text.
        assertEquals(List.of("3:", "2:Great tune"), feedback);
    }

    @Test
    public void multiSelectDeleteRemovesTheChosenRows() throws Exception {
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        sam.sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        sam.sendSong(ME, "v100003", "Late Train Home", "The Quiet Hours");
        sam.sendSong(ME, "v100005", "Field Notes", "Mira Salt");
        reopen();

        // Newest first, row 0 is "Field Notes" and row 2 is "Morning Tide"; the long press starts
        // selection with row 0 and the tap adds row 2.
        host.longPress(rows().get(0));
        host.tap(rows().get(2));
        host.tap(R.id.action_delete);
        // Confirms the deletion in the dialog.
        host.tap("Delete");
        // The list reloads once, on the first row's deletion; the second may land just after it.
        assertTrue(rows().size() < 3);

        reopen();
        // After a fresh load only the middle message, "Late Train Home", is left.
        assertEquals(1, rows().size());
        assertEquals("The Quiet Hours - Late Train Home", text(rows().get(0), R.id.tv_media_data));
    }

    @Test
    public void aFailedSendCanBeRetried() throws Exception {
        // Contacts go in before signup so the app has them from the start; Kim is made a member so
        // the send has a member to reach.
        host.addContact("Kim", "+" + KIM);
        Member kim = member(KIM, "Kim");
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();
        host.tap(rows().get(0));

        host.network(false);
        // With no connection the send fails but still shows up as the newest row.
        forwardTo("Kim");
        View sent = rows().get(0);
        assertEquals("Kim", text(sent, R.id.tv_name));
        assertEquals("Not sent", text(sent, R.id.tv_date));

        host.network(true);
        host.tap(sent);
        host.tap("Retry");
        // After the retry the row's date line ends like any sent message's.
        assertTrue(text(rows().get(0), R.id.tv_date).endsWith(" - Sent"));
        JsonObject got = kim.messages().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(ME, got.get("created_by").getAsString());
        assertEquals("Morning Tide", got.get("song_name").getAsString());
    }

    @Test
    public void afterASendToANonMemberTheInviteDialogOffersAnSms() throws Exception {
        // Dan is a contact but never becomes a member, so a send to Dan brings up the invite
        // dialog.
        host.addContact("Dan", "+" + DAN);
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();
        host.tap(rows().get(0));

        forwardTo("Dan");
        host.tap("Yes");
        // The last intent sent outside the app wraps, under EXTRA_INTENT, the SMS intent to Dan's
        // number.
        Intent sms = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:" + DAN, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Morning Tide"));
    }

    @Test
    public void declinedInviteIsCancelledOnTheServer() throws Exception {
        host.addContact("Dan", "+" + DAN);
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();
        host.tap(rows().get(0));

        forwardTo("Dan");
        host.tap("No, thanks");
        // The server records one local-invite-cancel call whose list holds Dan's number.
        assertEquals("[[\"" + DAN + "\"]]", host.server.sent(ME, "local-invite-cancel").toString());
    }

    @Test
    public void aSendToAStrangerCancelsTheInviteWithoutAsking() throws Exception {
        host.addContact("Kim", "+" + KIM);
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        reopen();
        host.tap(rows().get(0));

        host.tap(R.id.btn_reply);
        host.tap("Forward");
        // The number is typed in national form; the cancel below carries DAN, so the app must turn
        // 07911123462 into 447911123462.
        host.type(R.id.et_search, "07911123462");
        host.done();
        host.tap(R.id.iv_right);
        // No invite dialog came up, since its "No, thanks" button is not among the texts on
        // screen.
        assertFalse(host.texts().toString(), host.texts().contains("[No, thanks]"));
        assertEquals("[[\"" + DAN + "\"]]", host.server.sent(ME, "local-invite-cancel").toString());
    }

    @Test
    public void openingAPlaylistMessageListsItsSongs() throws Exception {
        SignupTest.signUp(host);
        member(SAM, "Sam").sendPlaylist(ME, "Road trip", "v100001", "Morning Tide", "Harbor Lights",
                "v100003", "Late Train Home", "The Quiet Hours");
        reopen();
        // A playlist row shows "Playlist - " and the playlist title in place of artist and song.
        assertEquals("Playlist - Road trip", text(rows().get(0), R.id.tv_media_data));

        host.tap(rows().get(0));
        assertTrue(host.activity() instanceof MessagePlaylistActivity);
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Morning Tide", "Late Train Home")));
    }

    @Test
    public void searchFindsTheMessagesOfOneSender() throws Exception {
        host.addContact("Sam", "+" + SAM);
        host.addContact("Kim", "+" + KIM);
        SignupTest.signUp(host);
        member(SAM, "Sam").sendSong(ME, "v100001", "Morning Tide", "Harbor Lights");
        member(KIM, "Kim").sendSong(ME, "v100003", "Late Train Home", "The Quiet Hours");
        reopen();
        // The senders show under their contact names, which is why both were added as contacts.
        assertEquals(Set.of("Sam", "Kim"), names());

        host.type(R.id.et_search, "ki");
        assertEquals(Set.of("Kim"), names());
        // The filter matches rows by name, so both of Kim's rows remain.
        assertEquals(2, rows().size()); // Kim joined, Kim's song
    }

    @Test
    public void fiveMessagesBringTheInviteFriendsPromptOnce() throws Exception {
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        // Five song messages are enough to bring up the invite friends prompt on the next launch.
        for (int i = 0; i < 5; i++) {
            sam.sendSong(ME, "v100001", "Morning Tide " + i, "Harbor Lights");
        }
        reopen();
        assertTrue(host.texts().contains("Invite friends"));

        host.tap("Invite");
        Intent share = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is fixed and does not depend on any message.
        assertEquals("Join me on MM so we can send each other songs!", share.getStringExtra(Intent.EXTRA_TEXT));

        host.back();
        reopen();
        // Having been shown once, the prompt does not come back on the next launch.
        assertFalse(host.texts().contains("Invite friends"));
    }

    @Test
    public void tabsChangeThePageAndATapOnTheShownTabScrollsTheInboxToTheTop() throws Exception {
        SignupTest.signUp(host);
        Member sam = member(SAM, "Sam");
        // Nine messages fill more rows than a 640dp screen holds, so the list can scroll.
        for (int i = 0; i < 9; i++) {
            sam.sendSong(ME, "v100001", "Morning Tide " + i, "Harbor Lights");
        }
        reopen();
        // Nine messages are also past the five that bring the invite prompt, so it has to be
        // dismissed before the tabs can be tapped.
        host.tap("No"); // to the invite prompt

        host.tap(tab(2));
        assertEquals(2, ((LibraryActivity) host.activity()).getCurrentPosition());
        assertEquals("Playlists", text(host.find(R.id.ab_view), R.id.abv_title_left));
        host.tap(tab(0));
        assertEquals("Inbox", text(host.find(R.id.ab_view), R.id.abv_title_left));

        ListView list = (ListView) host.find(R.id.list_view);
        // Dragging the second-to-last visible row up to the first scrolls the list down by several
        // rows.
        host.drag(rows().get(rows().size() - 2), rows().get(0));
        assertTrue(list.getFirstVisiblePosition() > 0);
        host.tap(tab(0));
        // A tap on the tab already shown scrolls the inbox back to its first row.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    // ---- the user's part ----

    private Member member(String number, String name) throws Exception {
        // Each call signs up a new member on the server before returning (see the Member
        // constructor).
        return new Member(host, number, name);
    }

    /** Out of the app with Back, then in again from the launcher: the main screen opens afresh. */
    private void reopen() {
        host.back();
        // Launching from the launcher after Back recreates the main screen, which reloads the
        // inbox from the server.
        host.launch();
    }

    /** On the open song message: Forward, then the contact, then Send. */
    private void forwardTo(String contact) {
        host.tap(R.id.btn_reply);
        host.tap("Forward");
        host.tap(contact);
        // The send button of the contact picker; it has to come after the contact is chosen.
        host.tap(R.id.iv_right);
    }

    /** The inbox rows shown, top to bottom. */
    private List<View> rows() {
        // A ListView only holds views for the rows on screen, so index 0 is the first visible row,
        // which is the newest only while the list is scrolled to the top.
        ListView list = (ListView) host.find(R.id.list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The senders of the rows shown. */
    private Set<String> names() {
        Set<String> names = new HashSet<>();
        for (View row : rows()) {
            // A set, so a sender with several rows counts once.
            names.add(text(row, R.id.tv_name));
        }
        return names;
    }

    /** A new message's row shows its sender in bold. */
    private static boolean unread(View row) {
        // Bold is a bit of the style: BOLD_ITALIC is 3, and 3 & BOLD (1) is 1, so it counts as
        // bold too.
        return (((TextView) row.findViewById(R.id.tv_name)).getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException or NullPointerException when the id is not a TextView under
        // parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The main screen's tab at this position (Messages, Explore, Playlists). */
    private View tab(int position) {
        // The tabs view holds one ViewGroup whose children are the tabs in order.
        return ((ViewGroup) ((ViewGroup) host.find(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with this id is shown.
        return shadowOf(nm).getNotification(id);
    }

    private String notificationTitle(Notification n) {
        // The notification's custom RemoteViews are inflated into a throwaway FrameLayout so the
        // title TextView can be read.
        View shown = n.contentView.apply(host.app, new FrameLayout(host.app));
        return text(shown, R.id.title);
    }

    // ---- the other member's phone ----

    /**
     * Another member, on another phone: signs up and sends through the server's own endpoints,
     * signing each call as its app does (OAuth 1.0 HMAC-SHA1, consumer key = its token, key =
     * its secret).
     */
    static final class Member {
        /**
         * Host.PORT is the local server's port; every endpoint lies under /api.
         */
        static final String API = "http://127.0.0.1:" + Host.PORT + "/api";
        /**
         * Set once by activation; token is used as the OAuth consumer key and secret as the HMAC
         * key.
         */
        private final String token, secret;

        Member(Host host, String number, String name) throws Exception {
            // Both activation calls go unsigned, since the member has no token or secret yet.
            call("POST", "send-activation", Map.of("uid", number), false);
            // The server keeps the last code it generated for the number, so the test needs no
            // SMS.
            JsonObject keys = call("POST", "activate", Map.of("uid", number, "c", host.server.lastCode(number),
                    "name", name), false);
            token = keys.get("token").getAsString();
            secret = keys.get("secret").getAsString();
        }

        /** Sends a catalogue song with a cover image: upload-token, upload-media, send. Returns its mid. */
        long sendSong(String to, String videoId, String title, String artist) throws Exception {
            // The upload_id ties the cover upload to the send that follows it.
            String uploadId = call("GET", "upload-token", Map.of(), true).get("upload_id").getAsString();
            byte[] cover;
            // The cover image is fetched from the local server itself.
            try (InputStream in = open("cover/2e86c1.png", Map.of()).getInputStream()) {
                cover = in.readAllBytes();
            }
            uploadCover(uploadId, cover);
            // video_type "1" and cover "1" go as strings because every form value is a string; the
            // response's mid identifies the new message.
            return call("POST", "send", Map.of("upload_id", uploadId, "recipients", to, "video_id", videoId,
                    "video_type", "1", "song_name", title, "album_name", "", "artist_name", artist, "cover", "1"), true)
                    .get("mid").getAsLong();
        }

        /** Sends a playlist of catalogue songs (id, title, artist triples) with send-playlist. */
        void sendPlaylist(String to, String title, String... songs) throws Exception {
            JsonArray list = new JsonArray();
            // Songs must come in whole triples: six strings give two songs, while a leftover one
            // or two makes songs[i + 1] or songs[i + 2] throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < songs.length; i += 3) {
                JsonObject song = new JsonObject();
                song.addProperty("video_id", songs[i]);
                song.addProperty("video_type", "1");
                song.addProperty("song_name", songs[i + 1]);
                song.addProperty("artist_name", songs[i + 2]);
                list.add(song);
            }
            JsonObject body = new JsonObject();
            body.addProperty("title", title);
            body.add("songs", list);
            byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
            // The JSON body is not form-encoded, so it enters the signature only through
            // oauth_body_hash, which sits with the recipients in the query.
            Map<String, String> query = new TreeMap<>(Map.of("recipients", to, "oauth_body_hash", bodyHash(json)));
            HttpURLConnection c = open("send-playlist", query);
            c.setRequestMethod("POST");
            // The URL signed is the path without the query; the query parameters are signed as
            // parameters instead.
            c.setRequestProperty("Authorization", oauth("POST", API + "/send-playlist", query));
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json);
            }
            // The playlist response body is not read; only the status is checked.
            assertEquals(200, c.getResponseCode());
        }

        /** What the server holds for this member: its new "messages" and the mids read ("viewed"). */
        JsonObject messages() throws Exception {
            return call("GET", "messages", Map.of(), true);
        }

        private void uploadCover(String uploadId, byte[] png) throws Exception {
            // A boundary from the clock is unlikely to occur inside the PNG bytes, which would cut
            // the part short.
            String boundary = "mm" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Three parts: upload_id and ext as plain fields, then the image file.
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload_id\"\r\n\r\n" + uploadId
                    + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"ext\"\r\n\r\npng\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"cover.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(png);
            // The closing boundary carries the trailing "--" that ends the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            // The upload goes unsigned and without packageName, unlike call.
            HttpURLConnection c = open("upload-media", Map.of());
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            assertEquals(200, c.getResponseCode());
        }

        private JsonObject call(String method, String endpoint, Map<String, String> params, boolean signed)
                throws Exception {
            // A TreeMap keeps the keys sorted, so the form, the query and the signed parameters
            // all come out in the same order.
            Map<String, String> p = new TreeMap<>(params);
            // Every call made through this method carries packageName, signed or not.
            p.put("packageName", "com.shellanoo.mm");
            StringBuilder form = new StringBuilder();
            // The first pair gets no "&", each later pair one, so the result looks like
            // "c=1234&name=Sam".
            p.forEach((k, v) -> form.append(form.length() > 0 ? "&" : "").append(enc(k)).append('=').append(enc(v)));
            // GET sends the parameters in the query; POST sends them in the form body and opens
            // the bare path.
            HttpURLConnection c = open(endpoint, "GET".equals(method) ? p : Map.of());
            c.setRequestMethod(method);
            if (signed) {
                // Signed over the same parameters that are sent, whichever place they travel in.
                c.setRequestProperty("Authorization", oauth(method, API + "/" + endpoint, p));
            }
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // On a status other than 200 the failure message names the endpoint.
            assertEquals(endpoint, 200, c.getResponseCode());
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // Every endpoint called this way must answer with a JSON object, or
                // getAsJsonObject throws.
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        }

        /** A connection from this other phone, whatever the first phone's network does. */
        private static HttpURLConnection open(String path, Map<String, String> query) throws Exception {
            StringBuilder q = new StringBuilder();
            // The first pair starts with "?" and the rest with "&"; an empty map gives the bare
            // path.
            query.forEach((k, v) -> q.append(q.length() > 0 ? "&" : "?").append(enc(k)).append('=').append(enc(v)));
            return (HttpURLConnection) new URL(API + "/" + path + q).openConnection(Proxy.NO_PROXY);
        }

        /** oauth_body_hash of a JSON body, as the app computes it: base64 of the hex SHA-1, newline. */
        private static String bodyHash(byte[] body) throws Exception {
            StringBuilder hex = new StringBuilder();
            // Each of the 20 digest bytes becomes two lowercase hex digits, 40 characters in all.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            // The hex text, not the raw digest, is base64-encoded, and a newline is appended after
            // the encoding.
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII)) + "\n";
        }

        /** The Authorization header: HMAC-SHA1 over method, URL and the sorted parameters. */
        private String oauth(String method, String url, Map<String, String> params) throws Exception {
            // Sorted, so the header lists the oauth_ parameters in name order.
            Map<String, String> o = new TreeMap<>();
            o.put("oauth_consumer_key", token);
            // The nanosecond clock gives each request a different nonce.
            o.put("oauth_nonce", String.valueOf(System.nanoTime()));
            o.put("oauth_signature_method", "HMAC-SHA1");
            o.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("oauth_version", "1.0");
            // The request parameters are merged with the oauth_ ones before normalizing; no key
            // occurs in both.
            Map<String, String> all = new TreeMap<>(params);
            all.putAll(o);
            StringBuilder normalized = new StringBuilder();
            all.forEach((k, v) -> normalized.append(normalized.length() > 0 ? "&" : "").append(enc(k)).append('=').append(enc(v)));
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded secret plus "&" with nothing after it, since there is no
            // token secret.
            mac.init(new SecretKeySpec((enc(secret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature is added to o after the base string is built, so it is never signed
            // itself.
            o.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(
                    (method + "&" + enc(url) + "&" + enc(normalized.toString())).getBytes(StandardCharsets.UTF_8))));
            StringBuilder header = new StringBuilder("OAuth ");
            // "OAuth " is six characters long, so the first pair gets no comma and each later pair
            // one.
            o.forEach((k, v) -> header.append(header.length() > 6 ? "," : "").append(k).append("=\"").append(enc(v)).append('"'));
            return header.toString();
        }

        private static String enc(String s) {
            // URLEncoder writes form encoding, and the replacements turn it into percent encoding:
            // "a b*~" gives "a+b*%7E" and then "a%20b%2A~".
            return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
    }
}
