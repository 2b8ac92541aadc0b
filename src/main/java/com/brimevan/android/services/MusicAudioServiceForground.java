/*
 * Plays a queue of Media items in an Android service through a MediaPlayer, and keeps the queue
 * index, repeat and shuffle state, audio focus, a media session and a foreground notification in
 * step with it. loadPlaylist, playNext, playPrevious and onCompletion choose an index and hand the
 * item to playMedia, which stops the player and, for some items, starts
 * AudioInfoService.startLoad. onYoutubeInfoEvent later takes a URL from the bus, rebuilds the
 * player and prepares it asynchronously, while a failed event goes to resolveMedia, which tries
 * another file name or a new search. Notification buttons and other senders deliver actions to
 * onStartCommand, which maps them onto the same pause, resume, skip and remove methods. onCreate
 * must run first, since it creates the first player and registers the service on the bus and with
 * the system receivers; onDestroy undoes those registrations.
 */
package com.brimevan.android.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import com.brimevan.android.MMApplication;
import com.brimevan.android.RemoteControlReceiver;
import com.brimevan.android.activities.NowPlayingConfigActivity;
import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.ImageChangedEvent;
import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.data.NewMediaEvent;
import com.brimevan.android.data.PlaylistChangedEvent;
import com.brimevan.android.data.YoutubeInfoEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NetworkUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.MessageInfo;
import com.brimevan.android.request.SearchRequest;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class MusicAudioServiceForground
        extends Service
        implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener {

    public boolean        restartRequested;
    // The queue a song screen keeps before a forward replaces it; restoreState puts it back.
    public ArrayList      savedPlaylist;
    /**
     * isForeground is set by updateForegroundNotification and cleared by
     * stopForegroundNotification; while it is set, many methods refresh the notification and the
     * failure paths skip to the next item instead of broadcasting. primaryPrepared gates seeking,
     * position and duration reads and is cleared on every stop. autoPlayNext keeps the autoPlay
     * flag of the last playMedia call so resolveMedia can reuse it. loading, when set, makes the
     * next playMedia call only clear it.
     */
    boolean               isForeground, primaryPrepared, startScheduled, autoPlayNext = true, loading;
    /**
     * replayCurrent is a one-shot flag consumed by onCompletion. pausedByUser is set by
     * pausePlayback and consumed by onYoutubeInfoEvent. wasPlaying records whether audio played
     * when a skip began, and buildNotification reads it while autoAdvance is false during a track
     * switch. endOfQueue is set when onCompletion reaches the end with repeat off, reported by
     * ACTION_REQUEST_AUDIO_STATE and cleared by playMedia.
     */
    private boolean       replayCurrent = false, pausedByUser, wasPlaying, commandReceived,
                          mediaPrepared, autoAdvance = true, endOfQueue;
    /**
     * Guards most uses of secondaryPlayer: isSecondaryPlaying and the focus, seek, surface and
     * prepare paths consult it before touching the second player.
     */
    private boolean       isSecondPlayerEnabled() { return false; }
    /**
     * seekDirection is 1 for forward steps and 2 for backward steps from playPrevious, and goes
     * out as EXTRA_DIRECTION_PREV in failure broadcasts. shufflePointer is the position in
     * shuffleOrder, shuffledIndex the playlist index found there, and shuffleIndex a step counter
     * reported by getCurrentIndex. restartAttempts counts resume calls made before the player was
     * prepared.
     */
    private int           progressIntervalMs = 450, seekDirection = 1, shufflePointer,
                          playlistIndex, shuffleIndex, shuffledIndex, restartAttempts;
    /**
     * Step used by seekRelative; it is static, so every instance of the service shares it.
     */
    private static int    seekStepMs = 1500;
    /**
     * The primary player is created in onCreate, recreated on each successful info event, released
     * and set to null in removeCurrentMedia, and released in onDestroy.
     */
    private MediaPlayer   primaryPlayer, secondaryPlayer;
    /**
     * loadPlaylist compares each new key against lastPlaylistKey and resets repeatMode to OFF when
     * they differ; the "-" start value makes the first load differ from any other key.
     */
    private String        lastPlaylistKey = "-", playlistName;
    /**
     * Registered as the media button receiver only before Lollipop, in onCreate.
     */
    ComponentName         remoteReceiverName;
    AudioManager          audioManager;
    private Notification  notification;
    /**
     * Created in onCreate on Lollipop and newer, then replaced each time setupMediaSession runs.
     */
    private MediaSession  mediaSession;
    /**
     * A permutation of playlist indexes; nextShuffleIndex and playPrevious rebuild it whenever its
     * length no longer matches the playlist size.
     */
    private int[]         shuffleOrder;
    /**
     * Weak reference to the item last given to playMedia; onYoutubeInfoEvent drops results when
     * the item has been collected or its file name differs from the event's.
     */
    WeakReference         currentMediaRef;
    /**
     * setPlaylist and loadPlaylist store the caller's list itself, so removals and additions made
     * here change that list too.
     */
    private ArrayList     playlist;
    private boolean       visible;
    /**
     * Created once by startPositionUpdates and posted progressIntervalMs later.
     */
    private Runnable      positionRunnable;
    private RepeatMode    repeatMode = RepeatMode.OFF;
    /**
     * Display surface for video; createPlayer drops it when its surface exists but is no longer
     * valid.
     */
    private SurfaceHolder surfaceHolder = null;
    // Picasso holds its targets weakly, so the notification cover target is kept here.
    private ForegroundArtTarget foregroundTarget;
    /**
     * The same binder object is returned to every client by onBind.
     */
    private final IBinder binder = new ServiceBinder(this);
    private BroadcastReceiver headsetReceiver, noisyReceiver, controlReceiver;
    private com.brimevan.android.contacts.MediaExistsTask mediaLoadTask;

    /**
     * The id and row timestamp from a NewMediaEvent that arrived while no playlist was loaded;
     * applyPendingMedia applies them later and then sets both to -1 to mark them consumed.
     */
    private Long pendingMediaId;
    private Long pendingRowId;

    /**
     * Created on the thread that constructs the service; onDestroy and ACTION_TERMINATE remove
     * every callback and message posted to it.
     */
    private Handler handler = new Handler();
    private PhoneStateListener callStateListener;
    BroadcastReceiver focusHelper;
    long pendingPosition = -1L;

    /**
     * Permanent loss stops and resets the player, ducking lowers the volume of whichever player is
     * playing, and a gain restores full volume; any other focus change, such as a plain transient
     * loss, is ignored here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            // stopPlayback also abandons focus and resets the player, so a later resume finds
            // primaryPrepared false and goes through the retry path in resumePlayback.
            stopPlayback();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            // Lower the volume, keep playing
            if (isAnyPlaying()) {
                // 0.25f is a quarter of full volume, set for both the left and right channels.
                primaryPlayer.setVolume(0.25f, 0.25f);
            } else if (isSecondaryPlaying()) {
                secondaryPlayer.setVolume(0.25f, 0.25f);
            }

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

            // Restore full volume
            if (primaryPlayer != null) {
                primaryPlayer.setVolume(1f, 1f);
            }

            if (isSecondPlayerEnabled()) {
                secondaryPlayer.setVolume(1f, 1f);
            }
        }
    }

    /**
     * Returns true only when the request is granted; the callers in this class ignore the result
     * and go on either way.
     */
    boolean requestAudioFocus() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = am.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives up focus held for this listener; callers in this class ignore the returned result.
     */
    private boolean abandonAudioFocus() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Give up audio focus
        int result = am.abandonAudioFocus(this);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Without a current item it returns at once and leaves isForeground as it was. Without album
     * art it calls startForeground synchronously with the default cover; with art, the image is
     * loaded asynchronously and ForegroundArtTarget receives it later.
     */
    void updateForegroundNotification() {

        if (getCurrentMedia() == null) {
            return;
        }

        // The flag is set before the cover loads, so callers that check isForeground already see
        // the service as foreground while the image request is still pending.
        isForeground = true;

        String cover = getCurrentMedia().getAlbumArt();

        if (TextUtils.isEmpty(cover)) {
            startForeground(1, buildNotification(getCurrentMedia(), null));
        } else {

            cover = cover.replace("file://", "");

            RequestCreator rc = Picasso.with(getApplicationContext())
                    .load(cover)
                    .resizeDimen(
                            R.dimen.notification_cover_size,
                            R.dimen.notification_cover_size);

            // The circular crop is applied only on Lollipop and newer; older versions show the
            // square image.
            if (MessageUtils.isLollipopOrNewer())
                rc.transform(new CircleTransform());

            // Each call replaces the previous target, so only the most recent cover request stays
            // referenced from this field.
            rc.into(foregroundTarget = new ForegroundArtTarget(this));
        }
    }

    void stopForegroundNotification() {

        isForeground = false;
        // Passing true also removes the notification, not only the foreground state.
        stopForeground(true);
    }

    private void cancelMediaLoad() {

        if (mediaLoadTask != null) {
            mediaLoadTask.cancel(true);
            mediaLoadTask = null;
        }
    }

    /**
     * Advances one step through shuffleOrder, wrapping at the end, and returns the playlist index
     * found there. Example: order [2, 0, 1] with shufflePointer 2 moves the pointer to 3, which
     * wraps to 0, so index 2 is returned. shuffleIndex moves in step but wraps at the playlist
     * size and only feeds getCurrentIndex.
     */
    private int nextShuffleIndex() {

        // A playlist that grew or shrank since the last shuffle would make stored positions point
        // past the array, so the order is rebuilt around the current item first.
        if (shuffleOrder.length != playlist.size()) {
            reshuffle();
        }

        shufflePointer++;
        shuffleIndex++;

        if (shuffleIndex >= playlist.size()) {
            shuffleIndex = 0;
        }

        if (shufflePointer == shuffleOrder.length) {
            shufflePointer = 0;
        }

        shuffledIndex = shuffleOrder[shufflePointer];

        return shuffledIndex;
    }


    void schedulePlayback() {

        startScheduled = true;
        // The Handler binds to the calling thread's looper. Buttons are handled again 300 ms
        // later, when ClearBusyRunnable clears startScheduled.
        new Handler().postDelayed(new ClearBusyRunnable(this), 300);
    }

    /**
     * Sends the legacy music "metachanged" broadcast for the current item; callers check
     * getCurrentMedia() first, and the item's id must be set because longValue is called on it.
     * Position and list size travel as strings.
     */
    private void sendMetaChangedBroadcast() {

        String action = "com.android.music.metachanged";
        Intent i      = new Intent(action);

        i.putExtra("id", Long.valueOf(getCurrentMedia().getId().longValue()));
        i.putExtra("artist", getCurrentMedia().getTitle());
        i.putExtra("album", getCurrentMedia().getArtist());
        i.putExtra("track", getCurrentMedia().getAlbum());
        i.putExtra("duration", getCurrentMedia().getDurationMs());
        i.putExtra("position", String.valueOf(playlistIndex));
        i.putExtra("ListSize", String.valueOf(playlist.size()));
        i.putExtra("playing", "true");

        sendBroadcast(i);
    }

    /**
     * Releases any earlier session and builds a new one whose callback is HeadsetMediaCallback,
     * fills metadata from the current item when there is one, and marks the session active with a
     * playing state. resumePlayback calls it on Lollipop and newer each time playback is started
     * from a stopped or paused player.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupMediaSession() {

        if (mediaSession != null) {
            mediaSession.release();
        }

        mediaSession = new MediaSession(this, "TAG");

        final HeadsetMediaCallback callback = new HeadsetMediaCallback(this);

        mediaSession.setCallback(callback);
        // Both flags let the session take hardware media buttons and transport controls, unlike
        // the session built in onCreate, which sets only the media-button flag.
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        if (getCurrentMedia() != null) {

            mediaSession.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, getCurrentMedia().getAlbum())
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, getCurrentMedia().getArtist())
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, getCurrentMedia().getTitle())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, getCurrentMedia().getDurationMs())
                    .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(getCurrentMedia().getId()))
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, getCurrentMedia().getAlbum())
                    .build());
        }

        mediaSession.setActive(true);
        // The playback state is stamped with elapsedRealtime at the moment of building, with
        // position 0.
        PlaybackState ps = new PlaybackState.Builder()
                .setActions(1590)
                .setState(PlaybackState.STATE_PLAYING,
                        0,
                        300,
                        SystemClock.elapsedRealtime()).build();

        mediaSession.setPlaybackState(ps);
    }

    /**
     * Used only before Lollipop, from onCreate; the four notification actions are routed to
     * PlayerActionReceiver, and onDestroy unregisters it.
     */
    private void registerControlReceiver() {

	    controlReceiver = new PlayerActionReceiver(this);
    
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.shellanoo.mm.ACTION_RESUME");
        filter.addAction("com.shellanoo.mm.ACTION_PAUSE");
        filter.addAction("com.shellanoo.mm.ACTION_PREV");
        filter.addAction("com.shellanoo.mm.ACTION_NEXT");

        registerReceiver(controlReceiver, filter);
    }

    /**
     * Joins prefix, the fixed marker and the id; for example "abc" and 5 give "abc_MEDIA_ID_5",
     * and a null id is concatenated as "null".
     */
    public static String formatMediaId(String prefix, Long id) {

        String mediaId = prefix + "_MEDIA_ID_" + id;
        return mediaId;
    }

    /**
     * Forward play with autoplay on; onCompletion uses this form.
     */
    private void playMedia(Media media) {
        playMedia(media, true, 1);
    }

    /**
     * Forward play with the given autoplay flag; loadPlaylist and playNext use this form.
     */
    private void playMedia(Media media, boolean autoPlay) {
        playMedia(media, autoPlay, 1);
    }

    /**
     * Sends "queuechanged" with empty extras first, even when it then returns early. An item
     * without a file name is ignored. When loading is set, the call only clears it and starts
     * nothing. Otherwise it records the item, autoplay flag and direction, stops the current
     * player and, only for file paths equal to "1" or "2", starts AudioInfoService.startLoad; for
     * any other path the player is left stopped.
     */
    private void playMedia(Media media, boolean autoPlay, int direction) {

        sendPlaybackStateBroadcast("com.android.music.queuechanged");

        if (media.getFileName() == null) {
            return;
        }
        if (loading) {
            setLoading(false);
        }
        else {

            // A new item clears the end-of-queue mark, so ACTION_REQUEST_AUDIO_STATE no longer
            // reports completion.
            endOfQueue = false;
            // Held weakly and compared by file name in onYoutubeInfoEvent, so a late result for an
            // earlier item is dropped.
            currentMediaRef = new WeakReference(media);
            autoPlayNext = autoPlay;
            seekDirection = direction;

            // Stopping before the lookup keeps the old track from playing on and clears
            // primaryPrepared, so seeks and position reads return nothing until the new source is
            // ready.
            stopPlayback();
            primaryPrepared = false;

            if (media.getFilePath() != null && (media.getFilePath().equals("1") || media.getFilePath().equals("2"))) {
                mediaPrepared = false;
                AudioInfoService.startLoad(
                        getApplicationContext(),
                        media.getFileName(),
                        media.getFilePath());
            }
        }
    }

    /**
     * Chooses the next way to play an item after a failed lookup. With no media list it marks the
     * item downloaded, fills empty local and thumbnail paths from title and album, and sends a
     * search request. Otherwise it walks the list: an entry equal to the current file name is
     * dropped and the method recurses, and the first different entry becomes the file name and is
     * played. Example: downloaded item, file "a", list ["a","b"]: "a" is dropped, then "b" is
     * played. If the item is not downloaded, ["b"] instead goes back to a search.
     */
    void resolveMedia(Media media) {

        ArrayList mediaList = media.getMediaList();

        if (mediaList == null) {

            media.setDownloaded(true);

            if (media != null) {
                if (TextUtils.isEmpty(media.getLocalPath()) && !TextUtils.isEmpty(media.getTitle())) {
                    media.setLocalPath(media.getTitle());
                }
                if (TextUtils.isEmpty(media.getThumbnailPath()) && !TextUtils.isEmpty(media.getAlbum())) {
                    media.setThumbnailPath(media.getAlbum());
                }
            }

            SearchRequest req;
            req = SearchRequest.createSearchVideo(media.getThumbnailPath(),
                    media.getLocalPath(),
                    media.getFilePath(),
                    new SearchResultsListener(this),
                    new ServiceErrorListener(this));

            req.setTag("search_video");
            MMApplication.getRequestQueue().add(req);

        } else if (mediaList.size() == 1 && !media.isDownloaded()) {
            media.setMediaList(null);
            resolveMedia(media);
        } else if (mediaList.size() > 0) {

            String fileName = (String) mediaList.get(0);

            // Each recursion removes one entry or clears the list, so the list shrinks on every
            // call.
            if (fileName.equals(media.getFileName())) {
                mediaList.remove(0);
                resolveMedia(media);
            } else {
                media.setFileName(fileName);
                media.setSelected(true);
                playMedia(media, autoPlayNext, seekDirection);
            }

        } else {
            // The list is exhausted: in the foreground the queue moves on with autoplay, otherwise
            // a failure broadcast carries the item, its direction and whether the queue holds
            // fewer than two items.
            if (isForeground) {
                skipNext(true);
            } else {
                String actionError = "com.shellanoo.mm.ACTION_MEDIA_PLAYBACK_FAILED";
                Intent intent      = new Intent(actionError)
                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA", media)
                        .putExtra("com.shellanoo.mm.EXTRA_DIRECTION_PREV", seekDirection)
                        .putExtra("com.shellanoo.mm.EXTRA_IS_SINGLE", playlist == null || playlist.size() < 2);

                // Ordered broadcast with PlayerAliveCheckReceiver as the final receiver and
                // RESULT_OK as the initial result code.
                sendOrderedBroadcast(intent, null, new PlayerAliveCheckReceiver(this), null,
                        Activity.RESULT_OK, null, null);
            }
        }
    }

    /**
     * Sends the given legacy music action with every extra empty and "playing" set to "false";
     * used for both queue and play-state changes.
     */
    private void sendPlaybackStateBroadcast(String action) {

        Intent i = new Intent(action);

        i.putExtra("id", "");
        i.putExtra("artist", "");
        i.putExtra("album", "");
        i.putExtra("track", "");
        i.putExtra("duration", "");
        i.putExtra("position", "");
        i.putExtra("ListSize", "");
        i.putExtra("playing", "false");

        sendBroadcast(i);
    }

    /**
     * Replaces the field with a new player on the music stream without releasing the old one, so
     * callers that recreate a player release the old one first, as onYoutubeInfoEvent does. The
     * primary player also gets surfaceHolder as its display.
     */
    private void createPlayer(boolean secondary) {

        if (secondary) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            primaryPlayer = new MediaPlayer();
            primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (surfaceHolder != null) {
                // A holder whose surface exists but is invalid is dropped, so setDisplay receives
                // null and the player runs without video.
                if(surfaceHolder.getSurface() != null && !surfaceHolder.getSurface().isValid()) {
                    surfaceHolder = null;
                }
            }

            primaryPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * True while MMApplication counts at least one active activity; resumePlayback and the
     * repeat-one restart in onCompletion start the player only when this holds.
     */
    final boolean isAppVisible() {
        return MMApplication.activeActivityCount > 0;
    }

    /**
     * Builds the receiver and runnable on the first call and reuses them afterwards, then posts
     * the runnable once, 450 ms later with the default interval.
     */
    final void startPositionUpdates() {

        if (focusHelper == null) {
            focusHelper = new ServiceStateReceiver(this);
        }
        if (positionRunnable == null) {
            positionRunnable = new PingActivitiesRunnable(this);
        }

        handler.postDelayed(positionRunnable, progressIntervalMs);
    }

    /**
     * With an active connection it sends a general error broadcast. Without one, a foreground
     * service just stops playback, while a background one sends an error broadcast naming the
     * no-internet action, with PlayerAliveWatchReceiver as the final receiver.
     */
    final void handlePlaybackError() {

        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork  = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            //General alert for video playback error
            String actionError = "com.shellanoo.mm.ACTION_GENERAL_ERROR";
            Intent intent      = new Intent(actionError);
            sendOrderedBroadcast(intent, null, new PlayerNoOpReceiver(this), null, Activity.RESULT_OK, null, null);
        } else {
            if (isForeground) {
                stopPlayback();
            } else {
                String actionError = "com.shellanoo.mm.ACTION_ERROR";
                Intent intent      = new Intent(actionError)
                        .putExtra("com.shellanoo.mm.EXTRA_ERROR_ACTION", "com.shellanoo.mm.ACTION_NO_INTERNET");
                sendOrderedBroadcast(intent, null, new PlayerAliveWatchReceiver(this), null, Activity.RESULT_OK, null, null);
            }
        }
    }

    /**
     * Builds a new random order with a Fisher–Yates shuffle, then points shufflePointer at the
     * current item so the next step leaves it. Example: size 3, playlistIndex 1, order [2, 1, 0]
     * sets shufflePointer to 1. shuffleIndex restarts at 0. If playlistIndex is not in the order,
     * shufflePointer keeps its old value.
     */
    private void reshuffle() {

        Random rng = new Random();

        shuffleOrder = new int[playlist.size()];

        for (int i = 0; i < playlist.size(); i++) {
            shuffleOrder[i] = i;
        }

        // Walking from the end, each slot swaps with a random slot at or before it, so every
        // permutation is equally likely.
        for (int i = playlist.size() - 1; i > 0; i--) {

            int temp,
                    c = rng.nextInt(i + 1);

            temp = shuffleOrder[c];
            shuffleOrder[c] = shuffleOrder[i];
            shuffleOrder[i] = temp;
        }

        for (int i = 0; i < shuffleOrder.length; i++) {
            if (shuffleOrder[i] == playlistIndex) {
                shufflePointer = i;
                break;
            }
        }

        shuffledIndex = playlistIndex;
        shuffleIndex = 0;
    }

    /**
     * Builds the ongoing notification from a layout with play, pause, previous, next and close
     * buttons, each sending its action to this service so taps arrive in onStartCommand. The built
     * notification is also stored in the notification field.
     */
    public Notification buildNotification(Media item, Bitmap cover) {

        Notification notification;

        boolean isPlaying     = isAnyPlaying() || isSecondaryPlaying();
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_playback);

        // During a track switch autoAdvance is false and the player has just been stopped, so the
        // buttons follow wasPlaying; otherwise they follow the live state.
        if (autoAdvance) {
            mRemoteViews.setViewVisibility(R.id.play, (isPlaying ? View.GONE : View.VISIBLE));
            mRemoteViews.setViewVisibility(R.id.pause, (isPlaying ? View.VISIBLE : View.GONE));
        }
        else {

            mRemoteViews.setViewVisibility(R.id.play, (wasPlaying ? View.GONE : View.VISIBLE));
            mRemoteViews.setViewVisibility(R.id.pause, (wasPlaying ? View.VISIBLE : View.GONE));
        }

        Intent intent = null;

        ComponentName serviceName = new ComponentName(this, MusicAudioServiceForground.class);

        intent = new Intent("com.shellanoo.mm.ACTION_RESUME");
        intent.setComponent(serviceName);
        // All button intents share request code 0; they differ by action, so each gets its own
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
        PendingIntent playIntent = PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.play, playIntent);


        intent = new Intent("com.shellanoo.mm.ACTION_PAUSE");
        intent.setComponent(serviceName);
        PendingIntent pauseIntent = PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.pause, pauseIntent);

        intent = new Intent("com.shellanoo.mm.ACTION_PREV");
        intent.setComponent(serviceName);
        PendingIntent prevIntent = PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.prev, prevIntent);

        intent = new Intent("com.shellanoo.mm.ACTION_NEXT");
        intent.setComponent(serviceName);
        PendingIntent nextIntent = PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.next, nextIntent);

        intent = new Intent("com.shellanoo.mm.ACTION_TERMINATE");
        intent.setComponent(serviceName);
        PendingIntent closeIntent = PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.close, closeIntent);

        mRemoteViews.setTextViewText(R.id.title, item.getAlbum());
        mRemoteViews.setTextViewText(R.id.artist, item.getTitle());

        // A missing bitmap, as in the synchronous path of updateForegroundNotification, shows the
        // bundled default cover.
        if (cover == null) {
            mRemoteViews.setImageViewResource(R.id.cover, R.drawable.default_cover);
        }
        else {
            mRemoteViews.setImageViewBitmap(R.id.cover, cover);
        }

        this.notification = new Notification();
        notification      = this.notification;
        notification.contentView = mRemoteViews;
        // The status icon is the equalizer while playing and the pause icon otherwise.
        notification.icon = isPlaying ? R.drawable.equalizer_ntf : R.drawable.status_pause;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Tapping the body opens NowPlayingConfigActivity with a flag marking the notification as
        // the origin; SINGLE_TOP reuses the activity when it is already on top.
        Intent notificationIntent = new Intent(this, NowPlayingConfigActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.shellanoo.mm.EXTRA_FROM_NOTIFICATION", true);

        notification.contentIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return notification;
    }

    /**
     * Returns null when there is no playlist, it is empty, or playlistIndex is at or past its
     * size.
     */
    public Media getCurrentMedia() {

        Media item = null;

        if (playlist != null && playlist.size() != 0 && playlist.size() > playlistIndex) {
            item = (Media) playlist.get(playlistIndex);
        }
        return item;
    }

    /**
     * Ignored until the player is prepared. Example: duration 200000 ms and pct 25 give 200000 ×
     * 25 / 100 = 50000 ms.
     */
    public void seekToPercent(int pct) {

        if (primaryPrepared) {

            int msec = (int) (getDuration() * pct / 100f);
            primaryPlayer.seekTo(msec);

            if (isSecondPlayerEnabled()) {
                secondaryPlayer.seekTo(msec);
            }
        }
    }

    /**
     * Does nothing without a player, and ignores a holder whose surface is invalid, keeping the
     * current display. In the usual case it stores and attaches the holder; null detaches video.
     * The two handoff branches move playback between players, starting the other player 1000 ms
     * past the current position.
     */
    public void setDisplaySurface(SurfaceHolder holder) {

        if (primaryPlayer == null) {
            return;
        }

        if (holder != null) {
            if (holder.getSurface() != null && !holder.getSurface().isValid()) {
                return;
            }
        }

        if (isSecondPlayerEnabled() && holder == null && isAnyPlaying() && isAppVisible()) {

            primaryPlayer.pause();
            secondaryPlayer.seekTo(primaryPlayer.getCurrentPosition() + 1000);
            secondaryPlayer.start();

        } else if (isSecondPlayerEnabled() && holder != null && isSecondaryPlaying() && isAppVisible()) {

            secondaryPlayer.pause();
            primaryPlayer.setDisplay(holder);
            primaryPlayer.seekTo(secondaryPlayer.getCurrentPosition() + 1000);
            primaryPlayer.start();

        } else {
            surfaceHolder = holder;
            primaryPlayer.setDisplay(holder);
        }
    }

    /**
     * Choosing SHUFFLE rebuilds the order around the current item every time, even if shuffle was
     * already on.
     */
    public void setRepeatMode(RepeatMode mode) {

        repeatMode = mode;

        if (mode.equals(RepeatMode.SHUFFLE)) {
            reshuffle();
        }
    }

    /**
     * Changes the album art of the current item, which updateForegroundNotification reads as the
     * cover path.
     */
    public void setCurrentMediaPath(String path) {

        Media media = getCurrentMedia();

        if (media != null) {
            media.setAlbumArt(path);
        }
    }

    /**
     * Ignores an index outside the list, including the -1 that indexOf yields in restoreState;
     * playback is neither stopped nor started here.
     */
    public void setPlaylist(ArrayList audioList, int index) {
        if (index >= 0 && index < audioList.size()) {
            playlistIndex = index;
            playlist = audioList;
        }
    }

    /**
     * Stops playback, then installs the list and plays the item at index, or the only item when
     * the list has one. playlistKey must not be null, since equals is called on it. A null
     * audioList only stops playback and keeps the old queue. Example: a one-item list with index 3
     * sets playlistIndex to 0 and plays item 0.
     */
    public void loadPlaylist(
            ArrayList audioList,
            int index,
            String name,
            boolean save,
            boolean playWhenReady,
            boolean autoPlay,
            String playlistKey,
            String launchArtist) {

        stopPlayback();

        if (!playlistKey.equals(lastPlaylistKey)) {
            repeatMode = RepeatMode.OFF;
        }

        if (audioList != null) {

            playlist = audioList;
            // A one-item list always stands at its only item, whatever index was asked for.
            playlistIndex = audioList.size() == 1 ? 0 : index;
            playlistName = name;

            // Repeat mode can survive only when the key matches the previous load; then a shuffle
            // order is rebuilt for the new list.
            if (repeatMode.equals(RepeatMode.SHUFFLE)) {
                reshuffle();
            }

            // save false turns repeat off after any reshuffle above, so the new order is built but
            // not used.
            if (!save) {
                repeatMode = RepeatMode.OFF;
            }

            lastPlaylistKey = playlistKey;

            if (audioList.size() > index) {
                playMedia((Media) audioList.get(index), autoPlay);
            } else if(audioList.size() == 1){
                playMedia((Media) audioList.get(0), autoPlay);
            }
        }
    }

    /**
     * Setting true makes the next playMedia call consume the flag instead of starting a lookup.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Steps back one item, or restarts the current one. The player is stopped first, and items in
     * DELIVERED state or marked NOT_PLAYABLE are stepped over. skipDeliveredTracks is passed on,
     * inverted, as playNext's savePlaylist.
     */
    public void playPrevious(boolean savePlaylist,
                             boolean shouldRestart,
                             boolean skipDeliveredTracks) {
        if (getCurrentMedia() != null) {
            sendPlaybackStateBroadcast("com.android.music.playstatechanged");
            sendMetaChangedBroadcast();
        }

        if (playlist == null) {
            return;
        }

        // only step back within the first 3 seconds of a track
        boolean restart = getPlaybackPosition() / 1000 < 3 && !shouldRestart;
        // Captured before the players are stopped below, so autoplay and the notification buttons
        // reflect the state before the skip.
        wasPlaying = isAnyPlaying() || isSecondaryPlaying();

        if (isAnyPlaying()) {
            primaryPlayer.stop();
            primaryPrepared = false;
        }
        if (isSecondaryPlaying()) {
            secondaryPlayer.stop();
        }

        int startIndex = playlistIndex;

        // Mirror of nextShuffleIndex: both counters move back one and wrap to the end, and
        // startIndex keeps the current item for the comparison below.
        if (repeatMode.equals(RepeatMode.SHUFFLE)) {

            if (shuffleOrder.length != playlist.size()) {
                reshuffle();
            }

            startIndex = shuffledIndex;

            shufflePointer--;
            shuffleIndex--;

            if (shuffleIndex < 0) {
                shuffleIndex = playlist.size() - 1;
            }

            if (shufflePointer < 0) {
                shufflePointer = shuffleOrder.length - 1;
            }

            shuffledIndex = shuffleOrder[shufflePointer];
            playlistIndex = shuffledIndex;

        } else {
            startIndex = playlistIndex;
            playlistIndex--;

            if (playlistIndex < 0)
                playlistIndex = playlist.size() - 1;
        }

        // Restarting works by calling playNext from the index already moved back, which steps
        // forward onto the same item. Example: at index 4 after 10 s, the index drops to 3, then
        // playNext returns to 4 and replays it. At 1 s item 3 plays. A one-item list always
        // replays, since the index cannot change.
        if (!restart || startIndex == playlistIndex) {
            playNext(!skipDeliveredTracks, true, false);
        } else {

            autoAdvance = false;

            Media audio = (Media) playlist.get(playlistIndex);

            if (audio.messageInfo != null &&
                    (audio.messageInfo.state.equals(MessageState.DELIVERED)
                     ||
                    audio.messageInfo.direction.equals(MessageType.NOT_PLAYABLE))) {
                // A skipped item repeats the same backward step from the new index.
                playPrevious(savePlaylist, shouldRestart, skipDeliveredTracks);
            } else {

                // Direction 2 marks a backward step; resolveMedia and the failure broadcasts carry
                // it as EXTRA_DIRECTION_PREV.
                playMedia(audio, wasPlaying || savePlaylist, 2);

                if (isForeground) {
                    updateForegroundNotification();
                }

                autoAdvance = true;
                BusProvider.getBus()
                        .post(new MediaQueueEvent(audio,
                                                    false,
                                                    playlist.size() > 1));
            }
        }
    }

    /**
     * Removes the first item whose id matches mediaId, and then the first item whose message
     * timestamp matches rowId. A null mediaId becomes -1 and -1 skips that search; rowId must not
     * be null, as it is unboxed. When the match is the current item, removeCurrentMedia handles it
     * and its result is returned. Returns true when the list ends up empty.
     */
    public boolean removeMediaById(Long mediaId, Long rowId) {

        boolean paused = false;

        if (mediaId == null) {
            mediaId = -1L;
        }

        if (playlist != null) {

            if (mediaId != -1) {

                if (playlistIndex > -1 && playlist.get(playlistIndex) != null &&
                        ((Media) playlist.get(playlistIndex)).getId() != null &&
                        ((Media) playlist.get(playlistIndex)).getId().equals(mediaId)) {

                    return removeCurrentMedia(isAnyPlaying());
                } else {

                    for (int i = 0; i < playlist.size(); i++) {

                        if (playlist.get(i) != null && ((Media) playlist.get(i)).getId() != null &&
                                ((Media) playlist.get(i)).getId().equals(mediaId)) {
                            // Removing an item before the current one moves playlistIndex back, so
                            // the same item stays current. Example: index 3, item 1 removed, index
                            // becomes 2.
                            playlist.remove(i);
                            if(i < playlistIndex) {
                                playlistIndex--;
                            }
                            break;
                        }
                    }
                }
            }

            // The row search runs even after a removal by id, so one call can remove two different
            // items.
            if (rowId != -1) {

                MessageInfo messageInfo = null;
                Media item;

                if (playlistIndex > -1) {

                    if(playlist.get(playlistIndex) != null) {
                        messageInfo = ((Media) playlist.get(playlistIndex)).messageInfo;
                    }
                    if (messageInfo != null && messageInfo.timestamp.equals(rowId)) {
                        return removeCurrentMedia(isAnyPlaying());
                    }
                }

                for (int i = 0; i < playlist.size(); i++) {

                    item = ((Media) playlist.get(i));
                    messageInfo = item.messageInfo;

                    if (messageInfo != null && messageInfo.timestamp.equals(rowId)) {

                        playlist.remove(i);

                        if(i < playlistIndex) {
                            playlistIndex--;
                        }
                        break;
                    }
                }
            }

            // Reports an empty queue so callers can tell the player has nothing left.
            paused = playlist.size() == 0;
        }
        return paused;
    }

    /**
     * The caption is set to "TAG_CORRUPT_FILE" when a data source fails; AudioStateEvent carries
     * it as the media tag.
     */
    public String getCurrentMediaTag() {

        return getCurrentMedia() == null ? null : getCurrentMedia().caption;
    }

    /**
     * Ignored until the player is prepared.
     */
    public void seekTo(int msec) {

        if (primaryPrepared) {

            primaryPlayer.seekTo(msec);

            if (isSecondPlayerEnabled()) {
                secondaryPlayer.seekTo(msec);
            }
        }
    }

    /**
     * One-shot: the next completion rewinds instead of advancing, then clears the flag.
     */
    public void setLoopCurrent(boolean loop) {
        replayCurrent = loop;
    }

    /**
     * Stops the players, moves forward one item with wrap, in shuffle order when shuffle is on,
     * and plays it, stepping over DELIVERED and NOT_PLAYABLE items. Example: index 2 in a
     * three-item list wraps to 0. Autoplay is on when audio was playing or savePlaylist is true.
     */
    public void playNext(boolean savePlaylist, boolean shouldRestart, boolean skipDeliveredTracks) {

        if (getCurrentMedia() != null) {
            sendPlaybackStateBroadcast("com.android.music.playstatechanged");
            sendMetaChangedBroadcast();
        }

        if (playlist == null) {
            return;
        }

        wasPlaying = isAnyPlaying() || isSecondaryPlaying();

        if (wasPlaying) {
            if (isAnyPlaying()) {
                primaryPlayer.stop();
                primaryPrepared = false;
            }
            if (isSecondaryPlaying()) {
                secondaryPlayer.stop();
            }
        }

        if (repeatMode.equals(RepeatMode.SHUFFLE)) {
            playlistIndex = nextShuffleIndex();
        } else {
            playlistIndex++;
            if (playlistIndex == playlist.size())
                playlistIndex = 0;
        }

        // Kept false while the new item is set up, so the notification refreshed below shows play
        // or pause from wasPlaying rather than the stopped player.
        autoAdvance = false;

        Media audio = (Media) playlist.get(playlistIndex);

        if (audio.messageInfo != null &&
                (audio.messageInfo.state.equals(MessageState.DELIVERED)
                 ||
                audio.messageInfo.direction.equals(MessageType.NOT_PLAYABLE))) {
            // A skipped item repeats the forward step from the new index.
            playNext(savePlaylist, shouldRestart, skipDeliveredTracks);
        } else {

            playMedia(audio, wasPlaying || savePlaylist);

            if (isForeground) {
                updateForegroundNotification();
            }

            autoAdvance = true;
            // && binds before ||: the third value is (more than one item and not a restart) or
            // skipDeliveredTracks. Example: one item, shouldRestart false, skipDeliveredTracks
            // false gives false.
            BusProvider.getBus()
                    .post(new MediaQueueEvent(audio,
                                                true,
                                                playlist.size() > 1 && !shouldRestart || skipDeliveredTracks));
        }
    }

    /**
     * Returns 0 with no player or before preparation, and clamps a negative position to 0;
     * playPrevious reads it to decide between stepping back and restarting.
     */
    public long getPlaybackPosition() {

        return primaryPlayer == null || !primaryPrepared ?
                0 : Math.max(primaryPlayer.getCurrentPosition(), 0);
    }

    /**
     * Moves by seekStepMs in the given direction. Example at 10000 ms: forward on Lollipop or
     * newer gives 10000 + 1500 + 3000 = 14500 ms, while backward gives 8500 ms.
     */
    public void seekRelative(int stepDirection) {

        int stepSeek = 0;
        stepSeek = (int) getPlaybackPosition() + (seekStepMs * stepDirection);

        if (stepDirection == 1 && MessageUtils.isLollipopOrNewer()) {
            stepSeek += 3000; // extra forward offset on Lollipop and newer
        }

        primaryPlayer.seekTo(stepSeek);

        if (isSecondPlayerEnabled()) {
            secondaryPlayer.seekTo(stepSeek);
        }
    }

    /**
     * Backward step with autoplay on and no forced restart, so the 3-second rule of playPrevious
     * applies.
     */
    public void skipPrevious(boolean savePlaylist) {
        playPrevious(savePlaylist, false, false);
    }

    /**
     * Same result as getPlaybackPosition, returned as an int.
     */
    public int getCurrentPosition() {

        return primaryPlayer != null && primaryPrepared ?
                java.lang.Math.max(primaryPlayer.getCurrentPosition(), 0) : 0;
    }

    /**
     * Forward step with autoplay on; used for the notification's next button and after playback
     * failures in the foreground.
     */
    public void skipNext(boolean savePlaylist) {
        playNext(savePlaylist, false, false);
    }

    /**
     * True when either player is playing.
     */
    public boolean isAnyPlaying() {

        // An IllegalStateException from the primary check leaves both flags false, since the
        // secondary check is then skipped.
        boolean thisRunning = false;
        boolean otherRunning = false;

        try {
            thisRunning = primaryPlayer != null && primaryPlayer.isPlaying();
            otherRunning = secondaryPlayer != null && secondaryPlayer.isPlaying();
        } catch (IllegalStateException e) {
            // player not in a valid state; treat as not playing
        }

        return thisRunning || otherRunning;
    }

    /**
     * Stops and releases the player, removes the current item, moves the index back one with wrap,
     * then lets playNext step forward onto the item that followed. Example: [A,B,C] at B becomes
     * [A,C], index 0, and playNext plays C. Removing A gives index -1, which wraps to 1, then
     * playNext wraps to 0 and plays B. Returns true when the list is empty.
     */
    public boolean removeCurrentMedia(boolean wasPlaying) {

        boolean stopPlayer = false;
        boolean emptied = false;

        if (isAnyPlaying() || isSecondaryPlaying()) {
            stopPlayer = true;
        }

        if (stopPlayer) {

            primaryPrepared = false;

            if (isAnyPlaying()) {
                primaryPlayer.stop();
            }
            if (isSecondaryPlaying()) {
                secondaryPlayer.stop();
            }

            // Focus is dropped while the player is torn down and requested again below, before the
            // next item starts.
            abandonAudioFocus();

            if (isForeground) {
                // The notification is refreshed while the item being removed is still current.
                updateForegroundNotification();
            }
        }

        if (primaryPlayer != null) {
            // The player is released and its reference dropped. Playback is rebuilt later through
            // createPlayer in onYoutubeInfoEvent.
            primaryPlayer.release();
            primaryPlayer = null;
        }
        if (isSecondPlayerEnabled()) {
            secondaryPlayer = null;
        }

        playlist.remove(playlistIndex);
        playlistIndex--;

        if (playlistIndex < 0) {
            playlistIndex = playlist.size() - 1;
        }

        requestAudioFocus();

        if (playlist.size() > 0) {
            // Autoplay follows either the caller's flag or whether audio was playing here; true
            // for skipDeliveredTracks makes the queue event report a change even for one item.
            playNext(wasPlaying || stopPlayer, false, true);
        } else {
            emptied = true;
        }

        return emptied;
    }

    /**
     * When isSecondPlayerEnabled returns false this is false without touching secondaryPlayer.
     */
    public boolean isSecondaryPlaying() {
        return isSecondPlayerEnabled() && secondaryPlayer.isPlaying();
    }

    /**
     * Needs a current item and a network connection, and acts only when nothing is playing. Before
     * preparation it schedules StartPlaybackRunnable one second later while fewer than five
     * attempts were made; the count keeps rising past five, so retries stop until a prepared
     * resume resets it. Once prepared, it starts the primary player only while the app is visible.
     */
    public void resumePlayback() {

        if (getCurrentMedia() == null || !NetworkUtils.isConnected(this)) {
            return;
        }

        if (!isAnyPlaying()) {

            // Lollipop and newer announce playback through a fresh media session; older versions
            // use the legacy music broadcasts.
            if(MessageUtils.isLollipopOrNewer()) {

                setupMediaSession();
            } else {

                sendPlaybackStateBroadcast("com.android.music.playstatechanged");
                sendMetaChangedBroadcast();
            }

            if (!primaryPrepared) {

                if (restartAttempts < 5) {
                    new Handler().postDelayed(
                            new StartPlaybackRunnable(this),
                            1000);
                }

                // Example: the first five unprepared calls (counts 0 to 4) schedule a retry, and
                // from the sixth on none is scheduled.
                restartAttempts++;
            } else {

                restartAttempts = 0;

                if (isForeground && isSecondPlayerEnabled() && !isSecondaryPlaying() &&
                        isAppVisible()) {

                    secondaryPlayer.start();
                    BusProvider.getBus()
                                .post(new AudioStateEvent(true, getCurrentMediaTag()));
                } else if (!primaryPlayer.isPlaying() && isAppVisible()) {

                    // Focus is requested before start, and the bus event tells listeners that
                    // playback began for this item's tag.
                    requestAudioFocus();
                    primaryPlayer.start();
                    BusProvider.getBus()
                                .post(new AudioStateEvent(true, getCurrentMediaTag()));
                }

                if (isForeground) {
                    updateForegroundNotification();
                }
            }
        }
    }

    /**
     * Pauses rather than stops, so the prepared source and position are kept. Focus is abandoned
     * and the notification refreshed even when nothing was playing.
     */
    public void pausePlayback() {

        if (isAnyPlaying()) {

            primaryPlayer.pause();
            // onYoutubeInfoEvent reads this flag and drops a result that arrives while the
            // prepared player is paused.
            pausedByUser = true;
            BusProvider.getBus()
                        .post(new AudioStateEvent(false, getCurrentMediaTag()));
        }

        if (isSecondaryPlaying()) {
            secondaryPlayer.pause();
        }

        abandonAudioFocus();

        if (isForeground) {
            updateForegroundNotification();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Stops and resets the player but keeps the object, so the next info event releases it and
     * builds a new one. Listeners are cleared first so callbacks tied to the old item stop
     * arriving. The stored last-played id is removed and a stopped AudioStateEvent posted only
     * when the player was actually playing.
     */
    public void stopPlayback() {

        if (primaryPlayer != null) {

            primaryPlayer.setOnPreparedListener(null);
            primaryPlayer.setOnCompletionListener(null);
            primaryPlayer.setOnErrorListener(null);

            if (primaryPlayer.isPlaying()) {
                primaryPlayer.stop();
                AppPreferences.getPrefs().edit().remove("LAST_PLAYED_VIDEO_ID").commit();
                BusProvider.getBus()
                            .post(new AudioStateEvent(false, null));
            }

            // After reset the player is idle and needs a new data source before it can play again.
            primaryPlayer.reset();

            if (isSecondPlayerEnabled()) {

                if (isSecondaryPlaying()) {
                    secondaryPlayer.stop();
                }

                secondaryPlayer.reset();
            }
        }

        primaryPrepared = false;
        abandonAudioFocus();

        if (isForeground) {
            updateForegroundNotification();
        }
    }

    /**
     * Returns 0 until the player is prepared, so seekToPercent then seeks to 0.
     */
    public long getDuration() {

        return primaryPlayer == null || !primaryPrepared ? 0 : primaryPlayer.getDuration();
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getPlaylist() {
        return playlist;
    }

    public boolean isPrepared() {
        return primaryPrepared;
    }

    /**
     * Takes the visibility state that a song screen's edit fields report; only stored.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Puts back savedPlaylist after a forwarded song was played on its own. The forwarded song is
     * the same item as in the saved queue, so it stays current; setPlaylist ignores the restore
     * if it is not found there.
     */
    public void restoreState() {

        if (savedPlaylist != null) {
            setPlaylist(savedPlaylist, savedPlaylist.indexOf(getCurrentMedia()));
            savedPlaylist = null;
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * In shuffle mode the result is the step count since the last reshuffle, not a playlist index.
     * Example: after a reshuffle and two forward steps it is 2 whatever items are playing.
     */
    public int getCurrentIndex() {

        int currentIndex = repeatMode.equals(RepeatMode.SHUFFLE) ?
                shuffleIndex : playlistIndex;

        return currentIndex;
    }

    public int getPlaylistSize() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return binder;
    }

    /**
     * Clears the stored last-played id on every completion. A pending replay or repeat ONE rewinds
     * the same player; otherwise, with more than one item, it advances to the next playable item
     * and plays it under ALL or SHUFFLE. With repeat OFF it plays the next item only when its
     * index is above 0 and differs from the finished one, and only while connected.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (mp == null)
            return;

        AppPreferences.getPrefs().edit().remove("LAST_PLAYED_VIDEO_ID").commit();

        if (replayCurrent) {

            // The player is rewound but not started, and the completed event tells listeners the
            // item finished.
            mp.seekTo(0);
            AudioStateEvent e = new AudioStateEvent(false, null);
            e.completed = true;

            replayCurrent = false;

            BusProvider.getBus()
                        .post(e);

            return;
        }

        if (RepeatMode.ONE.equals(repeatMode)) {

            mp.seekTo(0);
            if (isSecondPlayerEnabled()) {
                secondaryPlayer.seekTo(0);
            }

            // Repeat ONE restarts only while an activity is visible; otherwise the player rests at
            // 0.
            if (isAppVisible()) {
                mp.start();
            }
        } else {

            int startIndex = playlistIndex;

            Media item, media;
            boolean unplayedFound = false;

            // A one-item list skips the search, leaving playlistIndex on the finished item, so
            // repeat OFF then ends the queue.
            if(playlist.size() > 1) {
                while (!unplayedFound) {

                    if (repeatMode.equals(RepeatMode.SHUFFLE)) {
                        playlistIndex = nextShuffleIndex();
                    } else {
                        playlistIndex++;
                        if (playlistIndex == playlist.size())
                            playlistIndex = 0;
                    }

                    media = (Media) playlist.get(playlistIndex);

                    // Playable means no message info, or a state other than DELIVERED and a
                    // direction other than NOT_PLAYABLE.
                    if (media.messageInfo == null ||
                            !media.messageInfo.state.equals(MessageState.DELIVERED) &&
                                    !media.messageInfo.direction.equals(MessageType.NOT_PLAYABLE)) {

                        unplayedFound = true;
                    }
                }
            }

            if (RepeatMode.ALL.equals(repeatMode) || RepeatMode.SHUFFLE.equals(repeatMode)) {

                item = (Media) playlist.get(playlistIndex);
                playMedia(item);

                if (isForeground) {
                    updateForegroundNotification();
                }

                BusProvider.getBus()
                        .post(new MediaQueueEvent(
                                item,
                                true,
                                playlist.size() > 1));

            } else if (RepeatMode.OFF.equals(repeatMode)) {

                // Wrapping to index 0 ends the queue under repeat OFF. Example: three items,
                // finished index 2, next index 0, so playback stops with item 0 current. When
                // offline the index has already moved on, but nothing is played or posted.
                if (playlistIndex > 0 && playlistIndex != startIndex) {
                    item = (Media) playlist.get(playlistIndex);
                    final ConnectivityManager conMgr =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        playMedia(item);

                        if (isForeground) {
                            updateForegroundNotification();
                        }
                        BusProvider.getBus()
                                .post(new MediaQueueEvent(
                                        item,
                                        true,
                                        playlist.size() > 1));
                    }

                } else {
                    mp.seekTo(0);
                    if (isSecondPlayerEnabled()) {
                        secondaryPlayer.seekTo(0);
                    }

                    AudioStateEvent e = new AudioStateEvent(false, null);
                    e.completed = true;
                    // Reported by ACTION_REQUEST_AUDIO_STATE until the next playMedia call clears
                    // it.
                    endOfQueue = true;

                    BusProvider.getBus()
                                .post(e);
                }
            }
        }
    }

    /**
     * Creates the first player and starts position updates before any client can bind, then hooks
     * call-state events, headset and noisy-audio receivers, media buttons and the bus. On Lollipop
     * and newer the media session with MediaButtonCallback takes the buttons; older versions use
     * the legacy receiver and the control-action receiver.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate() {

        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        remoteReceiverName = new ComponentName(this, RemoteControlReceiver.class);

        createPlayer(false);
        startPositionUpdates();

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            callStateListener = new CallStateListener(this);
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        headsetReceiver = new HeadsetPlugReceiver(this);
        noisyReceiver = new NoisyAudioReceiver(this);

        if (MessageUtils.isLollipopOrNewer()) {

            mediaSession = new MediaSession(this, "TAG");
            MediaButtonCallback callback = new MediaButtonCallback(this);

            mediaSession.setCallback(callback);
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);

            mediaSession.setActive(true);
            PlaybackState ps = new PlaybackState.Builder()
                    .setActions(1590)
                    .setState(PlaybackState.STATE_PLAYING,
                            0,
                            300,
                            SystemClock.elapsedRealtime()).build();

            mediaSession.setPlaybackState(ps);

        } else {

            audioManager.registerMediaButtonEventReceiver(remoteReceiverName);
            registerControlReceiver();
        }

        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Registering on the bus last means subscriber methods such as onYoutubeInfoEvent run only
        // after the player and receivers exist.
        BusProvider.getBus().register(this);
    }

    /**
     * Undoes what onCreate set up. stopPlayback runs before the players are released, because it
     * still calls methods on the primary player.
     */
    @Override
    public void onDestroy() {

        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
        }

        cancelMediaLoad();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (audioManager != null) {
            // Unregistered on every version, although onCreate registers it only before Lollipop.
            audioManager.unregisterMediaButtonEventReceiver(remoteReceiverName);
        }

        if(MessageUtils.isLollipopOrNewer()) {
            if(mediaSession != null) {
                mediaSession.release();
            }
        }

        stopPlayback();
        if (primaryPlayer != null) {
            primaryPlayer.release();
            primaryPlayer = null;
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
        stopForeground(true);

        if (callStateListener != null) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            callStateListener = null;
        }

        BusProvider.getBus().unregister(this);

        super.onDestroy();
    }

    /** Events */

    @Subscribe
    public void onNewMediaCreated(NewMediaEvent event) {

        // Gives the new id to the first queued item whose message timestamp matches the event.
        // With no playlist the values are kept for applyPendingMedia; with a playlist but no
        // match, nothing is kept.
        if (playlist != null) {

            for (Object o : playlist) {

                Media item = (Media) o;

                if (item != null && item.messageInfo != null &&
                        item.messageInfo.timestamp.equals(event.timestamp)) {
                    item.setId(event.mediaId);
                    return;
                }
            }
        } else {
            pendingRowId = event.timestamp;
            pendingMediaId = event.mediaId;
        }
    }

    /**
     * Acts only when the current playlist name ends with the event's name, ignoring case. Example:
     * "My Favorites" matches an event for "favorites". Action 1 adds the item unless one with the
     * same id is queued, where two null ids count as equal; action 2 removes by id. Other actions
     * are ignored.
     */
    @Subscribe
    public void onPlaylistChanged(PlaylistChangedEvent event) {

        if (playlist != null && playlistName != null && event.playlistName != null &&
                event.media != null && playlistName.toLowerCase().endsWith(event.playlistName.toLowerCase())) {

            if (event.action == 1) {

                for (int i = 0; i < playlist.size(); i++) {
                    Long existingId = ((Media) playlist.get(i)).getId();
                    Long newId = event.media.getId();
                    if (existingId == null ? newId == null : existingId.equals(newId)) {
                        return;
                    }
                }
                playlist.add(event.media);
            } else if (event.action == 2) {
                removeMediaById(event.media.getId(), -1L);
            }
        }
    }

    @Subscribe
    public void onSetImagePathRequest(ImageChangedEvent request) {
        // Forwards the event path to the current item as its album art.
        setCurrentMediaPath(request.path);
    }

    /**
     * Dispatches notification and client actions to the matching methods; unknown actions only set
     * commandReceived. START_NOT_STICKY keeps the system from recreating the service with a null
     * intent after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();
        commandReceived = true;

        if ("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE".equals(action)) {

            AudioStateEvent e = new AudioStateEvent(isAnyPlaying() ||
                    isSecondaryPlaying(), getCurrentMediaTag());
            if (endOfQueue) {
                e.completed = true;
            }

            BusProvider.getBus().post(e);

        } else if ("com.shellanoo.mm.ACTION_PAUSE".equals(action)) {

            Analytics.getInstance().trackEvent("Player", "Pause");
            pausePlayback();
        } else if ("com.shellanoo.mm.ACTION_RESUME".equals(action)) {

            Analytics.getInstance().trackEvent("Player", "Play");
            resumePlayback();
        } else if ("com.shellanoo.mm.ACTION_PREV".equals(action)) {

            Analytics.getInstance().trackEvent("Player", "Prev");
            skipPrevious(false);
        } else if ("com.shellanoo.mm.ACTION_NEXT".equals(action)) {

            Analytics.getInstance().trackEvent("Player", "Next");
            skipNext(false);
        } else if ("com.shellanoo.mm.ACTION_REMOVE_CURRENT_MEDIA".equals(action)) {

            removeCurrentMedia(isAnyPlaying());
        } else if ("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID".equals(action)) {

            // Both extras default to -1, so a missing extra skips that half of the removal search.
            long mediaId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ID", -1);
            removeMediaById(mediaId,
                    intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1));
            AudioStateEvent e = new AudioStateEvent(isAnyPlaying() ||
                    isSecondaryPlaying(), getCurrentMediaTag());
            BusProvider.getBus()
                        .post(e);
        } else if ("com.shellanoo.mm.ACTION_TERMINATE".equals(action)) {
            // Pending callbacks are removed before stopping, so scheduled retries and position
            // updates cannot restart anything after terminate.
            handler.removeCallbacksAndMessages(null);
            stopForegroundNotification();
            stopPlayback();
            BusProvider.getBus()
                        .post(new AudioTerminatedEvent());
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Subscribe
    public void onYoutubeInfoEvent(YoutubeInfoEvent event) {

        // On success it rebuilds both players for the event's URL and prepares asynchronously; on
        // failure it hands the current item to resolveMedia.
        if (event.success) {

            // A result that arrives while the prepared player is paused by the user is dropped,
            // and the pause and loading flags are cleared.
            if (pausedByUser && primaryPrepared) {

                pausedByUser = false;
                loading = false;
                return;
            }

            Media item = null;

            if (currentMediaRef != null) {
                item = (Media) currentMediaRef.get();
            }

            String videoUrl = event.url;

            // Drops results for an item that was collected, or whose file name differs because
            // another item is current or resolveMedia has replaced the name.
            if (item == null || !item.getFileName().equals(event.fileName)) {
                return;
            }

            // The old players are released here because createPlayer overwrites the fields without
            // releasing them.
            if (primaryPlayer != null) {
                primaryPlayer.release();
            }

            if (secondaryPlayer != null) {
                secondaryPlayer.release();
            }

            createPlayer(false);
            if (isSecondPlayerEnabled()) {
                createPlayer(true);
            }
            // Listeners go on before prepareAsync so the prepared, error and completion callbacks
            // for this source cannot be missed.
            primaryPlayer.setOnErrorListener(new MediaErrorListener(this));
            primaryPlayer.setOnPreparedListener(new MediaPreparedListener(this, item, videoUrl));
            primaryPlayer.setOnCompletionListener(this);

            try {
                primaryPlayer.setDataSource(event.url);
                primaryPlayer.prepareAsync();

                if (isSecondPlayerEnabled()) {

                    secondaryPlayer.setDataSource(event.url);
                    secondaryPlayer.prepareAsync();

                    if(isForeground) {
                        secondaryPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Marks the item so getCurrentMediaTag reports it as corrupt; a foreground service
                // skips ahead, while a background one sends a failure broadcast with
                // PlayerAliveRetryReceiver as the final receiver.
                item.caption = "TAG_CORRUPT_FILE";

                if (isForeground) {
                    skipNext(true);
                } else {

                    String actionError = "com.shellanoo.mm.ACTION_MEDIA_PLAYBACK_FAILED";
                    Intent intent      = new Intent(actionError)
                                            .putExtra("com.shellanoo.mm.EXTRA_MEDIA", item)
                                            .putExtra("com.shellanoo.mm.EXTRA_DIRECTION_PREV", seekDirection)
                                                .putExtra("com.shellanoo.mm.EXTRA_IS_SINGLE", playlist == null || playlist.size() < 2);

                    sendOrderedBroadcast(intent, null, new PlayerAliveRetryReceiver(this), null,
                            Activity.RESULT_OK, null, null);
                }

            } catch (IllegalStateException ie) {
                ie.printStackTrace();
                item.caption = "TAG_CORRUPT_FILE";

                if (isForeground) {
                    skipNext(true);
                } else {

                    String actionError = "com.shellanoo.mm.ACTION_MEDIA_PLAYBACK_FAILED";
                    Intent intent = new Intent(actionError)
                                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA", item)
                                        .putExtra("com.shellanoo.mm.EXTRA_DIRECTION_PREV", seekDirection)
                                            .putExtra("com.shellanoo.mm.EXTRA_IS_SINGLE", playlist == null || playlist.size() < 2);

                    sendOrderedBroadcast(intent, null, new PlayerAliveRetryReceiver(this), null,
                                                Activity.RESULT_OK, null, null);
                }
            } catch (Throwable t) {
                item.caption = "TAG_CORRUPT_FILE";

                if (isForeground) {
                    skipNext(true);
                } else {

                    String actionError = "com.shellanoo.mm.ACTION_MEDIA_PLAYBACK_FAILED";
                    Intent intent = new Intent(actionError)
                                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA", item)
                                        .putExtra("com.shellanoo.mm.EXTRA_DIRECTION_PREV", seekDirection)
                                            .putExtra("com.shellanoo.mm.EXTRA_IS_SINGLE", playlist == null || playlist.size() < 2);

                    sendOrderedBroadcast(intent, null, new PlayerAliveRetryReceiver(this), null,
                                                Activity.RESULT_OK, null, null);
                }
                // After the same reporting, the throwable propagates out of this handler.
                throw t;
            }

        } else {

            if (currentMediaRef != null) {

                Media item = (Media) currentMediaRef.get();

                if (item != null) {
                    resolveMedia(item);
                }
            }
        }
    }

    /**
     * Applies a stored id to the first queued item whose message timestamp matches, then marks
     * both pending values -1. Without a match they stay stored, so a later call can still apply
     * them.
     */
    public void applyPendingMedia() {

        if (playlist != null && pendingRowId != null && pendingMediaId != null &&
                pendingRowId != -1 && pendingMediaId != -1) {

            for (Object o : playlist) {

                Media item = (Media) o;

                if (item != null && item.messageInfo != null &&
                        item.messageInfo.timestamp.equals(pendingRowId)) {

                    item.setId(pendingMediaId);
                    pendingRowId = -1L;
                    pendingMediaId = -1L;
                    return;
                }
            }
        }

    }
}
