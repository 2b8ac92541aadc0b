/*
 * Robolectric tests that drive the app through its UI and check what a person sees and hears while
 * playing songs. Each test first reaches a song screen: openSong signs up, builds the three-song
 * "Road" playlist from Explore and taps a song, while openFriendsPlaylistSong uses a friend's
 * playlist message instead. The test then taps, seeks, sends system events or uses the
 * notification. Checks read the screen's title, song name and "m:ss" elapsed time, and the player
 * service, which player() binds afresh for each check. All steps share one Host, created in setUp
 * and stopped in tearDown.
 */
package com.brimevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brimevan.android.activities.SongActivityLibrary;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.services.ServiceBinder;
import com.shellanoo.mm.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Playback: a member's library playlist "Road" of three catalogue songs from Explore's Night Drive
 * (Late Train Home, a video; Slow Orbit and Afterglow Drive, audio), made with the rows'
 * add-to-playlist buttons, played on the song screen the playlist opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaybackTest {

    /**
     * The one Host per test through which every helper finds views, taps and advances time.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Created before anything else, so each test starts from a fresh host that has never been
        // signed up.
        host = Host.start();
        // Songs as long as the catalogue's (3 min), not the server's 4 s placeholder tone, so that a
        // song outlasts the few seconds each of a person's taps takes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playStartsAfterTheStreamLookup() throws Exception {
        // The playlist keeps the order the songs were added in, so Late Train Home is entry 1 of
        // 3.
        openSong("Late Train Home");

        assertEquals("1 of 3", title());
        assertEquals("Late Train Home", text(R.id.tv_primary));
        assertPlaying("v100003");
        // btn_left is the play/pause button, and its selected state is how the screen shows that
        // playback is running.
        assertTrue(host.find(R.id.btn_left).isSelected());
    }

    @Test
    public void pauseAndResume() throws Exception {
        openSong("Late Train Home");

        host.tap(R.id.btn_left);
        // Read before settle so that the later equal check shows the shown clock stopped and did
        // not merely lag.
        int pausedAt = elapsed();
        host.settle();
        assertFalse(player().isAnyPlaying());
        assertFalse(host.find(R.id.btn_left).isSelected());
        assertEquals(pausedAt, elapsed());

        host.tap(R.id.btn_left);
        assertPlaying("v100003");
        assertTrue(host.find(R.id.btn_left).isSelected());
        // Strictly later than the pause point, so playback resumes forward; a restart from 0 would
        // fail here.
        assertTrue(elapsed() > pausedAt);
    }

    @Test
    public void nextPlaysTheFollowingSong() throws Exception {
        openSong("Late Train Home");

        host.tap(R.id.next);

        assertEquals("2 of 3", title());
        assertEquals("Slow Orbit", text(R.id.tv_primary));
        assertPlaying("200001");
        // Under 10 s shows the new song starts near its beginning instead of taking over Late
        // Train Home's position.
        assertTrue(elapsed() < 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextSlidesTheNextSongsCoverIntoPlace() throws Exception {
        openSong("Late Train Home");

        host.tap(R.id.next);

        // Slow Orbit's cover, in the middle of the cover area.
        View cover = host.find(R.id.cover_wrapper);
        // Drawing into a bitmap of the view's own size needs native graphics mode, as the
        // annotation sets, for real pixels to come out.
        Bitmap shown = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shown));
        // Only the centre pixel is compared, against the colour expected there from Slow Orbit's
        // cover.
        assertEquals(0xff34495e, shown.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
    }

    @Test
    public void previousPastThreeSecondsRestartsTheSong() throws Exception {
        openSong("Slow Orbit");
        // Half of the 180 s song is about 90 s, well past the three seconds the previous button
        // checks for.
        seek(0.5f);
        assertTrue(elapsed() >= 90);

        host.tap(R.id.prev);

        assertEquals("2 of 3", title());
        assertEquals("Slow Orbit", text(R.id.tv_primary));
        assertPlaying("200001");
        assertTrue(elapsed() < 10);
    }

    @Test
    public void previousInTheFirstSecondsGoesBackASong() throws Exception {
        openSong("Slow Orbit");
        // Pausing first keeps the clock at 0 after the drag, so the check that follows cannot
        // drift.
        host.tap(R.id.btn_left);
        // The seek bar drawn back past its start.
        host.drag(host.find(R.id.seek_bar), host.find(R.id.btn_left));
        assertEquals(0, elapsed());

        // Within the first seconds, prev moves one entry back and starts it, even though the song
        // was paused.
        host.tap(R.id.prev);

        assertEquals("1 of 3", title());
        assertEquals("Late Train Home", text(R.id.tv_primary));
        assertPlaying("v100003");
    }

    @Test
    public void seekMovesThePlayback() throws Exception {
        openSong("Slow Orbit");

        seek(0.5f);

        // 0.5 × 180 s = 90 s; the upper bound of 100 leaves room for the seconds the taps
        // themselves take.
        assertTrue(elapsed() >= 90 && elapsed() < 100);
        // The service reports its position in milliseconds, so 90 s is 90000 and it must agree
        // with the screen.
        assertTrue(player().getPlaybackPosition() >= 90000);
        assertPlaying("200001");
    }

    @Test
    public void theEndOfASongGoesOnToTheNext() throws Exception {
        openSong("Late Train Home");

        // 0.99 × 180 s ≈ 178 s leaves under two seconds, so the song ends within the test's own
        // steps.
        seek(0.99f);

        assertEquals("2 of 3", title());
        assertEquals("Slow Orbit", text(R.id.tv_primary));
        assertPlaying("200001");
    }

    @Test
    public void shuffleGoesOnToAnotherSongOfTheQueue() throws Exception {
        openSong("Slow Orbit");

        // tap returns the host, so the repeat menu's item is tapped in the same chain.
        host.tap(R.id.btn_repeat).tap("Shuffle");
        seek(0.99f);

        String next = player().getCurrentMedia().getFileName();
        // With shuffle, either of the two other songs may follow; the message shows which file
        // name came instead.
        assertTrue(next, List.of("v100003", "200005").contains(next));
        assertPlaying(next);
        assertFalse("Slow Orbit".equals(text(R.id.tv_primary)));
    }

    @Test
    public void theEndOfTheLastSongWithRepeatOffStops() throws Exception {
        openSong("Afterglow Drive");
        assertEquals("3 of 3", title());

        seek(0.99f);

        // Repeat is off by default, so ending the last entry stops playback rather than wrapping
        // around.
        assertFalse(player().isAnyPlaying());
        assertFalse(host.find(R.id.btn_left).isSelected());
        assertEquals("3 of 3", title());
        assertEquals("Afterglow Drive", text(R.id.tv_primary));
        // After the stop, the seek bar goes back to its start while the screen stays on the last
        // song.
        assertEquals(0, ((SeekBar) host.find(R.id.seek_bar)).getProgress());
    }

    @Test
    public void repeatOneRestartsTheSong() throws Exception {
        openSong("Slow Orbit");

        host.tap(R.id.btn_repeat).tap("Repeat song");
        seek(0.99f);

        assertEquals("2 of 3", title());
        assertPlaying("200001");
        assertTrue(elapsed() < 10);
    }

    @Test
    public void theRepeatMenuOffersTheOtherModes() throws Exception {
        openSong("Afterglow Drive");

        host.tap(R.id.btn_repeat);
        // The menu leaves out the mode already in force, so the absence of "Repeat off" shows that
        // it is the starting mode.
        assertTrue(host.texts().containsAll(List.of("Shuffle", "Repeat song", "Repeat all", "Cancel")));
        assertFalse(host.texts().contains("Repeat off"));
        host.tap("Repeat all");
        host.tap(R.id.btn_repeat);
        // After "Repeat all" is chosen, that item leaves the menu and "Repeat off" comes back.
        assertTrue(host.texts().containsAll(List.of("Repeat off", "Shuffle", "Repeat song", "Cancel")));
        assertFalse(host.texts().contains("Repeat all"));
        host.tap("Cancel");

        // Repeat all: the end of the last song goes on to the first.
        seek(0.99f);
        assertEquals("1 of 3", title());
        assertPlaying("v100003");
    }

    @Test
    public void inTheBackgroundTheNotificationShowsAndItsButtonsAct() throws Exception {
        openSong("Slow Orbit");
        // No notification appears while the song screen is in the foreground; one appears only
        // after home.
        assertTrue(host.notifications().isEmpty());

        host.home();
        assertEquals(1, host.notifications().size());
        Notification shown = host.notifications().get(0);
        // Texts in order: song, artist, then the four button labels.
        assertEquals(List.of("Slow Orbit", "Kite Engine", "[Prev]", "[Pause]", "[Next]", "[Close]"), host.texts(shown));

        host.tap(shown, R.id.pause);
        assertFalse(player().isAnyPlaying());
        // Read again after the tap so that the check sees the notification as it now stands.
        shown = host.notifications().get(0);
        assertEquals(List.of("Slow Orbit", "Kite Engine", "[Prev]", "[Play]", "[Next]", "[Close]"), host.texts(shown));

        host.tap(shown, R.id.next);
        // Next from the notification moves to the third entry; this checks only the file name, not
        // whether it plays.
        assertEquals("200005", player().getCurrentMedia().getFileName());
        assertEquals("Afterglow Drive", host.texts(host.notifications().get(0)).get(0));

        // The notification itself opens the now-playing screen: the song screen of that song.
        host.tap(host.notifications().get(0));
        assertTrue(host.activity() instanceof SongActivityLibrary);
        assertEquals("3 of 3", title());
        assertEquals("Afterglow Drive", text(R.id.tv_primary));
    }

    @Test
    public void theEqualizerReopensTheSongScreen() throws Exception {
        openSong("Slow Orbit");
        host.back();
        // Taken from the service in whole seconds, because the song screen is no longer shown to
        // read.
        int before = (int) (player().getPlaybackPosition() / 1000);

        host.tap(R.id.iv_equ);

        assertTrue(host.activity() instanceof SongActivityLibrary);
        assertEquals("2 of 3", title());
        assertEquals("Slow Orbit", text(R.id.tv_primary));
        assertPlaying("200001");
        // A later elapsed time shows the reopened screen joins the running song instead of
        // restarting it.
        assertTrue(elapsed() > before);
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        openSong("Slow Orbit");

        // The system's word that audio is about to come out of the speaker (headset pulled).
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // settle lets the broadcast reach the app's receivers before the checks.
        host.settle();

        assertFalse(player().isAnyPlaying());
        assertFalse(host.find(R.id.btn_left).isSelected());
    }

    @Test
    public void mediaButtonsPauseSkipAndPlay() throws Exception {
        openSong("Slow Orbit");

        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player().isAnyPlaying());

        host.mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next works while paused and the screen follows it to entry 3 of 3.
        assertEquals("3 of 3", title());
        assertEquals("Afterglow Drive", text(R.id.tv_primary));

        host.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying("200005");
    }

    @Test
    public void losingAudioFocusToAnotherAppStops() throws Exception {
        openSong("Slow Orbit");

        // Another app takes the audio focus for good: Android tells the app that asked last.
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the most recent focus request directly with a permanent loss, as
        // the system would.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.settle();

        assertFalse(player().isAnyPlaying());
        assertFalse(host.find(R.id.btn_left).isSelected());
    }

    @Test
    public void aRingingCallPauses() throws Exception {
        openSong("Slow Orbit");

        // A call comes in: Android tells the app's phone-state listener.
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies the phone-state listeners that are registered when the state
        // changes.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "447700900002");
        host.settle();

        assertFalse(player().isAnyPlaying());
        assertFalse(host.find(R.id.btn_left).isSelected());
    }

    @Test
    public void theNotificationsCloseTakesItAway() throws Exception {
        openSong("Slow Orbit");
        host.home();

        host.tap(host.notifications().get(0), R.id.close);
        assertTrue(host.notifications().isEmpty());
    }

    @Test
    public void aSongWhoseStreamIsGoneFallsBackToAnotherSource() throws Exception {
        openFriendsPlaylistSong("Copper Sky");

        // The friend's playlist has three songs, so Copper Sky, its second, shows as 2 of 3.
        assertEquals("2 of 3", title());
        assertEquals("Copper Sky", text(R.id.tv_primary));
        // stream-url knows no "gone0001"; search-video by title and artist finds the catalogue's.
        assertPlaying("v100002");
    }

    @Test
    public void aSongWithNoSourceLeftShowsTheDeletedDialog() throws Exception {
        openFriendsPlaylistSong("Lost Song");
        assertTrue(host.texts().contains("This song is no longer available."));
        assertFalse(player().isAnyPlaying());

        host.tap("OK");

        // The song leaves the queue and the next one plays.
        assertEquals("1 of 2", title());
        assertEquals("Morning Tide", text(R.id.tv_primary));
        assertPlaying("v100001");
    }

    // ---- the way there: sign-up, a playlist from Explore, the song screen ----

    private void openSong(String song) {
        // Each test calls this once, on a fresh host, because it starts with sign-up.
        SignupTest.signUp(host);
        host.swipeLeft(); // Explore
        host.tap("Night Drive");
        host.tap(addButton("Late Train Home"));
        // The first add has no playlist to pick, so it creates Road; later adds pick it by name.
        host.tap("New playlist");
        host.type(R.id.et_playlist_name, "Road");
        host.tap("Save");
        host.tap(addButton("Slow Orbit"));
        host.tap("Road");
        host.tap(addButton("Afterglow Drive"));
        host.tap("Road");
        // Leaves Night Drive for the Explore list before swiping on to Playlists.
        host.back();
        host.swipeLeft(); // Playlists
        host.tap("Road");
        host.tap(song);
    }

    /**
     * A friend's playlist message with a song whose video is gone from its provider ("gone0001",
     * still in the catalogue under another id) and one found nowhere; its song screen for this song.
     */
    private void openFriendsPlaylistSong(String song) throws Exception {
        SignupTest.signUp(host);
        // After the playlist name come the songs as triples of id, title and artist.
        new MessagesTest.Member(host, "447700900001", "Sam").sendPlaylist("447911123456", "Mix",
                "v100001", "Morning Tide", "Harbor Lights",
                "gone0001", "Copper Sky", "Harbor Lights",
                "gone0002", "Lost Song", "Nobody");
        host.back();
        // Opens the app again after leaving it, then taps the playlist message by its shown text.
        host.launch();
        host.tap("Playlist - Mix");
        host.tap(song);
    }

    /** The add-to-playlist button on the Explore row of this song. */
    private View addButton(String song) {
        View row = host.find(song);
        // Climbs from the song's title text until an ancestor holds an add button; the nearest
        // such ancestor is that song's own row.
        while (row.findViewById(R.id.iv_add_to_playlist) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_add_to_playlist);
    }

    // ---- what the person sees and hears ----

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The song screen's title: "n of m". */
    private String title() {
        return text(R.id.abv_title_left);
    }

    /** The elapsed time the song screen shows, in seconds. */
    private int elapsed() {
        String[] mmss = text(R.id.elapsed).split(":");
        // For example "1:30" gives 1 × 60 + 30 = 90.
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** A finger on the seek bar's track, this far along it. */
    private void seek(float along) {
        SeekBar bar = (SeekBar) host.find(R.id.seek_bar);
        // The track is the width between the paddings; for example 300 px with 15 px on each side
        // gives 270.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Given as a fraction of the whole width: (15 + 0.5 × 270) / 300 = 0.5, half along the
        // track.
        host.tap(bar, (bar.getPaddingLeft() + along * track) / bar.getWidth());
    }

    private void assertPlaying(String videoId) {
        MusicAudioServiceForground player = player();
        // Both are needed: a player can be on the right song but paused, or playing a different
        // one.
        assertTrue(player.isAnyPlaying());
        assertEquals(videoId, player.getCurrentMedia().getFileName());
    }

    /** The player service, bound as the song screens bind it (what it plays is what is heard). */
    private MusicAudioServiceForground player() {
        // A one-element array, because the anonymous connection can write only to an effectively
        // final holder.
        MusicAudioServiceForground[] bound = new MusicAudioServiceForground[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // With flags 0, Android does not create the service, so this binds only to the one the app
        // already runs.
        host.app.bindService(new Intent(host.app, MusicAudioServiceForground.class), connection, 0);
        // settle(0) delivers onServiceConnected without moving the clock, so playback time is
        // unchanged by the check.
        host.settle(0);
        // Unbinding at once leaves the song screens' own binding as the only one, while the
        // returned reference stays usable.
        host.app.unbindService(connection);
        return bound[0];
    }
}
