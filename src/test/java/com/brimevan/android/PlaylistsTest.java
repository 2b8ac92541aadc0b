package com.brimevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brimevan.android.activities.AllMusicActivity;
import com.brimevan.android.activities.ArtistPlaylistActivity;
import com.brimevan.android.activities.CategoryActivity;
import com.brimevan.android.activities.DraggablePlaylistActivity;
import com.brimevan.android.activities.FeedbackActivity;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.SongActivityExplore;
import com.brimevan.android.activities.SongActivityLibrary;
import com.brimevan.android.libraries.OAuthSigner;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shellanoo.mm.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Playlists, the library's music, Explore and its search, the artist page, sending a playlist,
 * the rate prompt with feedback, tips and the session log. A person signs up through the app;
 * songs come from the stand-in server's catalogue into the library as the app adds them (Explore,
 * a category, a song's add-to-playlist icon). Bea is another member, on another phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaylistsTest {

    static final String ME = "447911123456";
    static final String BEA = "447911123457";

    private Host host;
    private Member bea;

    @Before
    public void signUp() throws Exception {
        host = Host.start();
        // Songs as long as the catalogue's, not the server's 4 s tone, so that one outlasts a tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The rate prompt waits for a number of openings and two days since the first one, by the
        // phone's real clock; the operator sets no waiting time, so the openings alone count.
        host.server.setParam("rate.login.interval", "0");
        bea = new Member(host, BEA, "Bea");
        host.addContact("Bea Member", "07911 123457");
        SignupTest.signUp(host);
    }

    @After
    public void stop() {
        host.stop();
    }

    // ---- the jobs ----

    @Test
    public void playlistGetsTwoSongsThatAreReorderedAndOneRemoved() {
        roadTripWithTwoSongs();
        assertShown("Road trip", "2 songs");
        host.tap("Road trip");
        assertEquals(DraggablePlaylistActivity.class, host.activity().getClass());
        assertBefore("Morning Tide", "Copper Sky");

        // A long press selects a song and lets the rows be dragged: Morning Tide goes below.
        host.longPress(host.find("Morning Tide"));
        host.drag(row("Morning Tide"), row("Copper Sky"));
        host.back();
        assertBefore("Copper Sky", "Morning Tide");

        // The order is kept: the playlist reads it back when opened again.
        host.back();
        host.tap("Road trip");
        assertBefore("Copper Sky", "Morning Tide");

        host.longPress(host.find("Copper Sky"));
        host.tap("Delete");
        assertShown("Morning Tide");
        assertGone("Copper Sky");
        host.back();
        assertShown("Road trip", "1 song");
    }

    @Test
    public void playlistIsRenamedThenDeleted() {
        roadTripWithTwoSongs();
        host.longPress(host.find("Road trip"));
        host.tap("Rename");
        host.erase("trip".length());
        host.type("Summer");
        host.tap(R.id.save_button);
        assertShown("Road Summer", "2 songs");
        assertGone("Road trip");

        host.longPress(host.find("Road Summer"));
        host.tap("Delete");
        assertGone("Road Summer");
        // The songs stay in the library.
        assertShown("All Music", "2 songs");
    }

    @Test
    public void emptyPlaylistNameIsRefused() {
        host.swipeLeft().swipeLeft();
        host.tap("New playlist");
        host.type(R.id.et_playlist_name, "   ");
        host.tap(R.id.save_button);
        assertGone("Name your playlist");
        // Still no playlist at all.
        assertShown("No songs here yet");
    }

    @Test
    public void allMusicListsSearchesAndDeletesFromTheLibrary() {
        addToNewPlaylist("Morning", "Morning Tide", "Road trip");
        addToPlaylist("Field Notes", "Road trip");
        host.back();
        host.swipeLeft();
        host.tap("All Music");
        assertEquals(AllMusicActivity.class, host.activity().getClass());
        assertBefore("Field Notes", "Morning Tide");

        host.type(R.id.et_search, "tide");
        assertShown("Morning Tide");
        assertGone("Field Notes");

        host.longPress(host.find("Morning Tide"));
        host.tap("Delete");
        assertShown("No songs found");
        host.erase("tide".length());
        assertShown("Field Notes");
        assertGone("Morning Tide");
        host.back();
        assertShown("All Music", "1 song");
    }

    @Test
    public void exploreShowsTheCategoriesAndACategorysSongsAndPlaysOne() {
        host.swipeLeft();
        assertShown("Morning", "Night Drive", "Acoustic");

        host.tap("Night Drive");
        assertEquals(CategoryActivity.class, host.activity().getClass());
        assertShown("Night Drive", "Late Train Home", "Blue Lantern", "Slow Orbit", "Afterglow Drive");
        assertGone("Morning Tide");

        host.tap("Blue Lantern");
        assertEquals(SongActivityExplore.class, host.activity().getClass());
        assertShown("2 of 5", "Blue Lantern", "The Quiet Hours");
        // It plays: the time runs.
        assertFalse(host.texts().contains("00:00"));
    }

    @Test
    public void exploreSearchShowsBothProvidersWithViewMoreAndPlaysOne() {
        host.swipeLeft();
        // "e" is in 7 YouTube songs and 5 SoundCloud ones; a section shows 5 ("ex.search.max").
        host.type(R.id.et_search, "e");
        assertShown("YouTube", "SoundCloud", "Morning Tide", "Field Notes", "View more");
        assertGone("Glass Garden");
        assertGone("Static Hearts");

        host.tap("View more");
        assertShown("Glass Garden", "Static Hearts");
        assertGone("View more");

        host.tap("Static Hearts");
        assertEquals(SongActivityExplore.class, host.activity().getClass());
        assertShown("7 of 12", "Static Hearts", "Neon Parade");
    }

    @Test
    public void exploreSearchWithOneSongPastTheLimitOffersViewMoreForIt() {
        host.swipeLeft();
        // "o" is in 6 YouTube songs, one more than a section shows, and in 5 SoundCloud ones.
        host.type(R.id.et_search, "o");
        assertShown("Field Notes", "View more");
        assertGone("Static Hearts");

        host.tap("View more");
        host.tap("Static Hearts");
        assertShown("6 of 11", "Static Hearts");
    }

    @Test
    public void exploreSearchPlaysTheTappedSecondSectionSongWhenTheFirstHasFewerThanTheLimit() {
        host.swipeLeft();
        // "rain" is in one YouTube song (Late Train Home) and one SoundCloud song.
        host.type(R.id.et_search, "rain");
        host.tap("Rain on Tin");
        assertEquals(SongActivityExplore.class, host.activity().getClass());
        assertShown("2 of 2", "Rain on Tin", "Oda Fern");
    }

    @Test
    public void artistTapOpensTheArtistsPage() {
        addToNewPlaylist("Morning", "Morning Tide", "Road trip");
        addToPlaylist("Field Notes", "Road trip");
        addToPlaylist("Copper Sky", "Road trip");
        host.back();
        host.swipeLeft();
        host.tap("All Music");
        host.tap(row("Morning Tide").findViewById(R.id.tv_secondary));
        assertEquals(ArtistPlaylistActivity.class, host.activity().getClass());
        assertShown("Harbor Lights", "2 songs", "Morning Tide", "Copper Sky");
        assertGone("Field Notes");
    }

    @Test
    public void playlistSentToAMemberReachesTheirMessages() throws Exception {
        roadTripWithTwoSongs();
        host.tap("Road trip");
        host.tap("Send");
        host.tap("Bea Member");
        host.tap(R.id.iv_right);
        assertEquals(LibraryActivity.class, host.activity().getClass());
        assertShown("Playlist - Road trip");

        JsonArray inbox = bea.messages();
        assertEquals(1, inbox.size());
        JsonObject message = inbox.get(0).getAsJsonObject();
        assertEquals("6", message.get("type").getAsString());
        assertEquals(ME, message.get("created_by").getAsString());
        JsonObject playlist = message.getAsJsonObject("playlist");
        assertEquals("Road trip", playlist.get("title").getAsString());
        JsonArray songs = playlist.getAsJsonArray("songs");
        assertEquals(2, songs.size());
        assertEquals("v100001", songs.get(0).getAsJsonObject().get("video_id").getAsString());
        assertEquals("Morning Tide", songs.get(0).getAsJsonObject().get("song_name").getAsString());
        assertEquals("Harbor Lights", songs.get(0).getAsJsonObject().get("artist_name").getAsString());
        assertEquals("Copper Sky", songs.get(1).getAsJsonObject().get("song_name").getAsString());
    }

    @Test
    public void fiveStarsOpenTheStoreAndSendTheRating() {
        // The prompt comes on the third opening of the main screen ("rate.login.count"), not before.
        reopen();
        assertGone("Enjoying MM? Rate us!");
        reopen();
        assertShown("Enjoying MM? Rate us!");

        host.tap(host.find(R.id.ratingBar), 0.95f);
        host.tap("Rate now");
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.shellanoo.mm", store.getDataString());
        List<JsonElement> sent = host.server.sent(ME, "feedback");
        assertEquals(1, sent.size());
        assertEquals("5", sent.get(0).getAsJsonObject().get("score").getAsString());

        // Back from the store, the prompt is gone.
        host.back();
        assertGone("Enjoying MM? Rate us!");
    }

    @Test
    public void fewerStarsLeadToFeedbackThatReachesTheServer() {
        reopen();
        reopen();
        // Without stars the prompt asks for a rating first.
        host.tap("Rate now");
        assertShown("Please choose a rating first.");
        host.tap("OK");

        host.tap(host.find(R.id.ratingBar), 0.3f);
        host.tap("Rate now");
        assertEquals(FeedbackActivity.class, host.activity().getClass());
        host.type(R.id.editText, "More songs please");
        host.done();
        assertEquals(LibraryActivity.class, host.activity().getClass());
        assertGone("Enjoying MM? Rate us!");
        List<JsonElement> sent = host.server.sent(ME, "feedback");
        assertEquals(1, sent.size());
        JsonObject feedback = sent.get(0).getAsJsonObject();
        assertEquals("2", feedback.get("score").getAsString());
        assertEquals("More songs please", feedback.get("desc").getAsString());
    }

    @Test
    public void tipsShowOneAfterAnother() {
        roadTripWithTwoSongs();
        host.tap("Road trip");
        host.tapAndLook(row("Copper Sky"));
        // Each tip closes itself after 2 s and the next one follows a moment later; then no more.
        assertEquals(List.of(ADD_TIP, "-", SEND_TIP, "-"), tipsSeen(7000));
        assertEquals(SongActivityLibrary.class, host.activity().getClass());

        // Shown once: the next song screen has none.
        host.back();
        host.tapAndLook(row("Morning Tide"));
        assertEquals(List.of(), tipsSeen(3000));
    }

    @Test
    public void sessionLogReachesTheServer() {
        addToNewPlaylist("Morning", "Morning Tide", "Road trip");
        host.home();
        JsonObject session = null;
        boolean added = false;
        for (JsonElement e : host.server.sent(ME, "log")) {
            JsonObject event = e.getAsJsonObject();
            session = event.has("session") && event.getAsJsonArray("session").get(0).getAsLong() > 0 ? event : session;
            added |= event.has("add_library") && event.getAsJsonArray("add_library").get(0).getAsString().equals("v100001");
        }
        assertTrue("a session reached the server", session != null);
        JsonArray times = session.getAsJsonArray("session");
        assertTrue(times.get(1).getAsLong() >= times.get(0).getAsLong());
        assertTrue("the song added to the library is logged", added);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void recentlyPlayedListsNewestFirstAndMostPlayedCountsListenedSongs() {
        roadTripWithTwoSongs();
        assertGone("Most Played");
        host.tap("Recently Played");
        assertBefore("Copper Sky", "Morning Tide");

        // A song counts as played once it has run 5 s.
        host.tap("Morning Tide");
        host.settle(2000);
        host.back();
        host.back();
        assertShown("Most Played", "1 song");
        host.tap("Most Played");
        assertShown("Morning Tide");
        assertGone("Copper Sky");
    }

    @Test
    public void playlistSearchFiltersAndKeepsItsFieldWhenNothingMatches() {
        roadTripWithTwoSongs();
        host.type(R.id.et_search, "road");
        assertShown("Road trip");
        assertGone("All Music");

        host.type("z");
        assertShown("No playlists found", "{roadz}");
        assertGone("Road trip");

        host.erase("roadz".length());
        assertShown("All Music", "Road trip");
    }

    @Test
    public void categoryOpenedWithoutNetworkSaysSoAndCloses() {
        host.swipeLeft();
        host.network(false);
        host.tap("Night Drive");
        assertShown("No connection");
        host.tap("OK");
        assertEquals(LibraryActivity.class, host.activity().getClass());

        host.network(true);
        host.tap("Night Drive");
        assertShown("Late Train Home");
    }

    @Test
    public void categoryTheServerFailsToSendSaysSoAndCloses() {
        host.swipeLeft();
        // The phone is online, but the server can't be reached.
        Host.offline(true);
        try {
            host.tap("Night Drive");
        } finally {
            Host.offline(false);
        }
        assertShown("Something went wrong. Please try again.");
        host.tap("OK");
        assertEquals(LibraryActivity.class, host.activity().getClass());
    }

    // ---- the person's steps ----

    /** From the main screen: a new playlist "Road trip" with Morning Tide, then Copper Sky; ends on Playlists. */
    private void roadTripWithTwoSongs() {
        addToNewPlaylist("Morning", "Morning Tide", "Road trip");
        addToPlaylist("Copper Sky", "Road trip");
        host.back();
        host.swipeLeft();
    }

    /** From the main screen: Explore, a category, a song's add icon, New playlist, its name, Save. */
    private void addToNewPlaylist(String category, String song, String playlist) {
        host.swipeLeft();
        host.tap(category);
        host.tap(row(song).findViewById(R.id.iv_add_to_playlist));
        host.tap("New playlist");
        host.type(R.id.et_playlist_name, playlist);
        host.tap(R.id.save_button);
    }

    /** On a song list: the song's add icon, then the playlist. */
    private void addToPlaylist(String song, String playlist) {
        host.tap(row(song).findViewById(R.id.iv_add_to_playlist));
        host.tap(playlist);
    }

    static final String ADD_TIP = "Tap here to add this song to a playlist", SEND_TIP = "Tap here to send this song";

    /**
     * The tips the person sees over this much app time, looking every 200 ms: each tip, and "-"
     * for a look without one after a tip.
     */
    private List<String> tipsSeen(long millis) {
        List<String> seen = new ArrayList<>();
        for (long t = 0; t < millis; t += 200) {
            List<String> shown = host.passTime(200).texts();
            String tip = shown.contains(ADD_TIP) ? ADD_TIP : shown.contains(SEND_TIP) ? SEND_TIP : "-";
            if (seen.isEmpty() ? !tip.equals("-") : !seen.get(seen.size() - 1).equals(tip)) {
                seen.add(tip);
            }
        }
        return seen;
    }

    /** Out of the app (swiped away in Recents), then in again from the launcher. */
    private void reopen() {
        host.removeTask();
        host.launch();
    }

    /** The list row showing this text. */
    private View row(String text) {
        View v = host.find(text);
        while (v.getId() != R.id.root_view) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void assertShown(String... texts) {
        List<String> shown = host.texts();
        for (String text : texts) {
            assertTrue(text + " in " + shown, shown.stream().anyMatch(s -> s.equalsIgnoreCase(text) || s.equalsIgnoreCase("[" + text + "]")));
        }
    }

    private void assertGone(String text) {
        List<String> shown = host.texts();
        assertFalse(text + " in " + shown, shown.stream().anyMatch(s -> s.equalsIgnoreCase(text) || s.equalsIgnoreCase("[" + text + "]")));
    }

    /** Both shown, the first one above the second. */
    private void assertBefore(String first, String second) {
        assertShown(first, second);
        int[] a = new int[2], b = new int[2];
        host.find(first).getLocationOnScreen(a);
        host.find(second).getLocationOnScreen(b);
        assertTrue(first + " above " + second, a[1] < b[1]);
    }

    // ---- the other member's phone ----

    /** Another member's app, on another phone: joins with the texted code, reads its messages. */
    static final class Member {
        static final String API = "http://127.0.0.1:" + Host.PORT + "/api/";
        final String token, secret;

        Member(Host host, String number, String name) throws Exception {
            post("send-activation", "uid=" + number);
            JsonObject keys = post("activate", "uid=" + number + "&c=" + host.server.lastCode(number) + "&name=" + name);
            token = keys.get("token").getAsString();
            secret = keys.get("secret").getAsString();
        }

        /** The messages the server holds for this member, fetched as its app does (OAuth-signed). */
        JsonArray messages() throws Exception {
            String url = API + "messages?packageName=com.shellanoo.mm";
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Authorization", new OAuthSigner(token, secret).sign("GET", url, null));
            return read(c).getAsJsonArray("messages");
        }

        private static JsonObject post(String path, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write((form + "&packageName=com.shellanoo.mm").getBytes(StandardCharsets.UTF_8));
            }
            return read(c);
        }

        private static JsonObject read(HttpURLConnection c) throws Exception {
            assertEquals(200, c.getResponseCode());
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        }
    }
}
