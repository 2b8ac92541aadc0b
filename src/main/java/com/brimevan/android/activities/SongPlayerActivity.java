/*
 * Runs a player screen for one song or video from a playlist and keeps its views in step with the
 * MusicAudioServiceForground playback service. onCreate picks currentMedia and showVideo from
 * intent extras and the app's song list, binds views and listeners, sizes the layout, registers a
 * bus handler and starts the service. onStart binds the service and registers two broadcast
 * receivers, and onStop undoes both; onResume and onPause track visibility, pause video playback
 * and post delayed restart tasks. Most methods read and write shared state: playbackService,
 * currentMedia, repeatMode, currentIndex, showVideo, isPlayingVideo and whether preloaderImage is
 * visible, which decides how taps and rotation behave. Subclasses supply refreshPlayback and
 * onCroppedImage and may return their own buttons from the getter hooks.
 */
package com.brimevan.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.brimevan.android.MMApplication;
import com.brimevan.android.data.ImageChangedEvent;
import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.EventCallback;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NetworkUtils;
import com.brimevan.android.libraries.PlayMode;
import com.brimevan.android.libraries.SwipeListener;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.request.CoverRequest;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.services.RepeatMode;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.CommentEditText;
import com.brimevan.android.views.LinearLayoutRootView;
import com.brimevan.android.views.MMEditText;
import com.brimevan.android.views.TextEditBar;
import com.shellanoo.mm.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.janmuller.android.simplecropimage.CropImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base: subclasses must implement refreshPlayback and onCroppedImage. getRepeatButton,
 * getPrevButton, getNextButton and getPlayPauseView return null here, so bindListeners,
 * updateRepeatIcon and onConfigurationChanged skip those buttons unless a subclass overrides the
 * getters.
 */
public abstract class SongPlayerActivity extends BaseActivity {

    /**
     * onCreateContextMenu compares this value with rootView's TAG_CONTEXT_MENU_ID tag and adds the
     * repeat and shuffle items only when they are equal.
     */
    protected static final Integer contextMenuTag = 2;

    protected LinearLayoutRootView rootView;

    protected ABView actionBarView;
    protected ImageView coverImage;
    protected ImageButton leftButton;

    protected ImageButton removePhotoButton;

    protected TextView elapsedText;
    protected TextView remainingText;

    protected ViewGroup controlsWrapper;
    protected ViewGroup seekWrapper;
    protected ViewGroup bottomWrapper;

    protected SeekBar seekBar;

    protected TextView primaryText;
    protected TextView secondaryText;

    protected MMEditText primaryEdit;
    protected MMEditText secondaryEdit;
    protected CommentEditText commentEdit;

    protected ImageButton tapPauseButton;

    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;

    protected ImageView preloaderImage;
    protected ImageView youtubeImage;

    protected FrameLayout coverWrapper;

    protected FrameLayout videoPlaceholder;
    protected FrameLayout videoFrameLayout;
    protected ImageView firstFrameImage;
    protected FrameLayout firstFrameLayout;

    protected ViewStub tabsStub;
    protected ViewStub playBarStub;
    protected FrameLayout topWrapper;

    protected TextView feedbackText;

    protected MMEditText overlayView;
    protected TextEditBar playerOverlay;

    protected Target coverTarget;

    protected RequestQueue requestQueue;

    /**
     * Cover image request from loadNextImage. A new request cancels the one still waiting for a
     * response, and cancelPendingRequests and onStop cancel it as well.
     */
    protected Request currentRequest;
    protected Request pendingRequest;

    /**
     * playingMedia is read from the service by fetchCoverImage. currentMedia is what the screen
     * shows: onCreate sets it from the intent, and onTrackChanged and resumeFromService replace
     * it.
     */
    protected Media playingMedia;
    protected Media currentMedia;

    private ImageView videoDownloadButton;
    private View soundcloudBox;

    private Object mediaListener;
    private Object resumeListener;

    /**
     * Starts true because onCreate's formula reads it. After that it is true only when
     * youtubeEnabled holds and the media's file path is "1", or the EXTRA_IS_YOUTUBE extra is set.
     * setVideoVisible can never show the video frame while it is false.
     */
    protected boolean showVideo = true;
    protected boolean isPlayingVideo = false;
    protected boolean isRestarting;
    /**
     * Read by schedulePlaybackSync, which clears it before it posts ResetPlayerRunnable.
     */
    protected boolean pendingPlay = false;
    protected boolean mediaReady;

    protected boolean playlistChanged = false;
    /**
     * When set, loadPlaylist clears it and forces a full reload of the playlist, keeping autoPlay
     * on if the service is playing.
     */
    protected boolean seekPending = false;
    protected boolean controlsHidden = false;
    protected boolean autoPlay = true;
    protected boolean showRemovePhoto = false;
    protected boolean activityVisible = false;
    protected boolean videoPlaying = false;

    /**
     * Set in onPause when video was playing at the moment it paused. In onResume it is one of the
     * reasons to post PlayerStartTask, and it is cleared at the end of onResume.
     */
    private boolean resumePending;

    /**
     * True while the user drags the seek bar, so the progress tick leaves the bar alone.
     */
    protected boolean resumeOnStart;

    protected String originalImagePath;
    /**
     * Saved and restored through the instance-state bundle together with originalImagePath and the
     * video frame size.
     */
    protected String tmpImagePath = "";

    /**
     * Null until the user picks a mode from the context menu. While null, updateRepeatIcon and
     * onCreateContextMenu read the mode from the service, and resumeFromService pushes a non-null
     * value back into the service.
     */
    protected RepeatMode repeatMode = null;

    /**
     * Position of the current item in playlistMedia. onTrackChanged moves it with wraparound; -1
     * means no position and is left unchanged.
     */
    protected int currentIndex = 0;

    /**
     * Video thumbnail size in dp. updateLayoutSizes replaces these defaults, and
     * updateDownloadButton uses them when it checks whether the button fits.
     */
    protected int thumbWidthDp = 160;
    protected int thumbHeightDp = 90;

    protected int containerWidth;

    /**
     * Stored in dp, because onCreate converts the system dimension with pxToDp. Landscape adds it
     * to the screen height so the full-screen video also covers the hidden status bar.
     */
    protected int statusBarHeight = 0;

    /**
     * -1 means no pending index. Any value above -1 makes schedulePlaybackSync post
     * PlaylistStartTask and stops updateRepeatIcon from calling onPlaybackStarted.
     */
    protected int pendingIndex = -1;

    /**
     * Round-robin cursor into urlList that loadNextImage moves forward after each read.
     */
    protected int urlIndex = 0;

    /**
     * Loaded from the "yt.logo.visibility" preference. It is compared with PlayMode int values to
     * decide when youtubeImage fades in or out.
     */
    protected int logoVisibility = AppConstants.DEFAULT_VERSION;

    protected float density = 1.0F;

    protected String songContext;
    /**
     * "-" when the EXTRA_PLAYLIST_ID extra is missing (-1); otherwise the id as text. It is passed
     * to the service in loadPlaylist.
     */
    protected String playlistId;

    protected MusicAudioServiceForground playbackService;
    protected ServiceConnection serviceConnection;

    /**
     * Candidate cover image URLs that loadNextImage cycles through.
     */
    protected List urlList;
    /**
     * The app's song list 0 as it was read in onCreate. storeQueue writes it back once per resume.
     */
    private ArrayList playlistMedia;

    /**
     * Carries the PlaybackProgressUpdater chain. postUiUpdate clears it before each post so only
     * one chain runs, and onStop clears it.
     */
    protected Handler handler = new Handler();
    protected final Handler cleanupHandler = new Handler();

    protected final StringBuilder statusBuilder = new StringBuilder();

    /**
     * All three are dismissed in onPause so no dialog stays attached while the screen is hidden.
     */
    AlertDialog optionsDialog;
    AlertDialog confirmDialog;
    AlertDialog errorDialog;

    boolean isRefreshing = false;

    /**
     * Makes showPreloader set and start the animation drawable only once. Only onTrackChanged
     * resets it.
     */
    private boolean preloaderShown = false;
    private boolean youtubeEnabled = true;

    /**
     * Restored in onCreate and saved in onSaveInstanceState under "video_frame_height" and
     * "video_frame_width".
     */
    private int videoFrameHeight;
    private int videoFrameWidth;

    /**
     * Makes storeQueue run once per resume; onPause resets it.
     */
    protected boolean queueLoaded;

    protected AnimationDrawable preloaderAnimation;

    /**
     * Created on the first onStart and reused after that. They are registered in every onStart and
     * unregistered in every onStop.
     */
    private BroadcastReceiver playbackFailedReceiver;
    private BroadcastReceiver generalErrorReceiver;

    // Accessors for the listener classes of this activity.
    static void accessUpdatePlaceholderState(SongPlayerActivity activity, MMEditText field, TextView hint,
            CharSequence text) {
        activity.updatePlaceholderState(field, hint, text);
    }

    static void accessFadeYoutubeIcon(SongPlayerActivity activity, boolean show) {
        activity.fadeYoutubeIcon(show);
    }

    static void accessTogglePlayPause(SongPlayerActivity activity) {
        activity.togglePlayPause();
    }

    static void accessCancelPendingRequests(SongPlayerActivity activity) {
        activity.cancelPendingRequests();
    }

    static void accessPlayPrevious(SongPlayerActivity activity) {
        activity.playPrevious();
    }

    static void accessPlayNext(SongPlayerActivity activity) {
        activity.playNext();
    }

    static void accessUpdateAttributionBox(SongPlayerActivity activity) {
        activity.updateAttributionBox();
    }

    static void accessUpdateLayoutSizes(SongPlayerActivity activity) {
        activity.updateLayoutSizes();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Integer tag = (Integer) rootView.getTag(R.id.TAG_CONTEXT_MENU_ID);
        if (contextMenuTag.equals(tag)) {
            if (playbackService != null) {
                // Each mode leaves out its own item. For example, ONE offers repeat-off, shuffle
                // and repeat-all; OFF offers shuffle, repeat-song and repeat-all; SHUFFLE offers
                // shuffle-off, repeat-song and repeat-all. handleRepeatMenu matches these items by
                // title text.
                RepeatMode mode = repeatMode == null ? playbackService.getRepeatMode() : repeatMode;

                if (!mode.equals(RepeatMode.OFF)) {
                    if (mode.equals(RepeatMode.SHUFFLE)) {
                        menu.add(R.string.button_shuffle_off);
                    } else {
                        menu.add(R.string.button_repeat_off_button);
                    }
                }
                if (!mode.equals(RepeatMode.SHUFFLE)) {
                    menu.add(R.string.button_shuffle);
                }
                if (!mode.equals(RepeatMode.ONE)) {
                    menu.add(R.string.button_repeat_song_button);
                }
                if (!mode.equals(RepeatMode.ALL)) {
                    menu.add(R.string.button_repeat_all_button);
                }
            } else {
                menu.add(R.string.button_shuffle);
                menu.add(R.string.button_repeat_song_button);
                menu.add(R.string.button_repeat_all_button);
            }
            menu.add(R.string.button_cancel_button);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Rotation is unlocked again only when video is playing and neither the preloader nor the
        // first-frame image is on screen.
        if (isPlayingVideo && preloaderImage.getVisibility() == View.GONE
                && firstFrameImage.getVisibility() == View.GONE) {
            restoreOrientation();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every item goes to handleRepeatMenu, returning true so the item counts as handled.
        // Cancel matches no branch there, so it changes nothing.
        handleRepeatMenu(item);
        return true;
    }

    /**
     * Called when the playing track changes.
     * @param e Track change event
     */
    protected void onTrackChanged(MediaQueueEvent e) {
        // Locks the screen to portrait while the next track loads; restoreOrientation unlocks it
        // later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        currentMedia = e.media;

        // The loading spinner is shown when the connection check passes and either the surface is
        // hidden or the new media's file path is not "1".
        if (MessageUtils.checkInternetConnection(this) &&
                (surfaceView.getVisibility() == View.GONE || (currentMedia != null && currentMedia.getFilePath() != null &&
                        !currentMedia.getFilePath().equals("1")))
                ) {
            // Hides the preloader and resets preloaderShown so showPreloader sets and restarts the
            // animation for this track.
            if (preloaderImage != null && preloaderImage.getVisibility() == View.VISIBLE) {
                preloaderShown = false;
                preloaderImage.setVisibility(View.GONE);
            }
            showPreloader();
        }

        // A track change ends repeat-one: both the local mode and the service's mode go to OFF.
        if (playbackService.getRepeatMode().equals(RepeatMode.ONE)) {
            repeatMode = RepeatMode.OFF;
            playbackService.setRepeatMode(RepeatMode.OFF);
            updateRepeatIcon();
        }

        primaryEdit.setTag(R.id.TAG_MEDIA, null);

        AppPreferences.getPrefs().edit().remove("LAST_PLAYED_VIDEO_ID").commit();

        MessageUtils.checkInternetConnection(this);

        showMediaInfo(currentMedia);

        // The index wraps in both directions. With 5 items, moving forward from 4 gives 5, which
        // becomes 0; moving back from 0 gives -1, which becomes 4.
        if (e.forward) {
            if (playlistMedia != null && currentIndex != -1) {
                currentIndex++;
                if (currentIndex == playlistMedia.size()) {
                    currentIndex = 0;
                }
            }
        } else {
            if (playlistMedia != null && currentIndex != -1) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = playlistMedia.size() - 1;
                }
            }
        }

        if (currentMedia != null) {
            // Copies the album into the thumbnail path and the title into the local path before
            // the video flag and the download button are recomputed.
            currentMedia.setThumbnailPath(currentMedia.getAlbum());
            currentMedia.setLocalPath(currentMedia.getTitle());

            showVideo = youtubeEnabled && currentMedia.getFilePath().equals("1");

            updateDownloadButton(coverWrapper.getLayoutParams().width);
        }

        // Slide animation: the cover wrapper's tag holds the cover's side length. A new square
        // ImageView is inserted at child index 1, offset by one width (for example +300 moving
        // forward, -300 moving back), and CoverImageLoader is posted to fill it and animate it.
        if (e.animate && coverWrapper.getTag() != null) {

            mediaReady = true;

            int width = Integer.valueOf(
                    coverWrapper.getTag() == null ?
                            "0" :
                            coverWrapper.getTag().toString()
            );

            final ImageView secondThumb = new ImageView(this);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
            lp.leftMargin = e.forward ? width : -width;
            lp.gravity = Gravity.CENTER;

            secondThumb.setLayoutParams(lp);
            secondThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            coverWrapper.addView(secondThumb, 1);

            coverWrapper.post(new CoverImageLoader(this, e, secondThumb, width));
        }

        // Ends with the subclass refresh so its controls reflect the new track.
        refreshPlayback();
    }

    protected void onPlaybackStarted() {}

    protected void onPlaybackPrepared() {}

    protected void updateRepeatIcon() {
        // Prefers the mode the user picked and falls back to the service's mode. Each of the four
        // modes maps to one drawable.
        RepeatMode mode = repeatMode == null ? playbackService.getRepeatMode() : repeatMode;
        int iconResource = 0;
        switch (mode) {
            case OFF:
                iconResource = R.drawable.shuffle_off;
                break;
            case ONE:
                iconResource = R.drawable.repeat_song;
                break;
            case ALL:
                iconResource = R.drawable.repeat_all;
                break;
            case SHUFFLE:
                iconResource = R.drawable.shuffle;
                break;
            default:
                break;
        }
        if (getRepeatButton() != null) {
            getRepeatButton().setImageDrawable(getResources().getDrawable(iconResource));
        }
        // onPlaybackStarted runs only when no playlist index is pending, because
        // schedulePlaybackSync handles the pending case.
        if (pendingIndex == -1) {
            onPlaybackStarted();
        }
    }

    protected abstract void refreshPlayback();

    protected void releaseSurface() {
        if (playbackService != null) {
            // Detaches the surface from the service before hiding the video views.
            playbackService.setDisplaySurface((SurfaceHolder) null);
        }
        setVideoVisible(false);
    }

    private void updateLayoutSizes() {
        final Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();

        display.getMetrics(displaymetrics);

        density = getResources().getDisplayMetrics().density;

        // Converts the pixel size to dp to pick a thumbnail size. Example: 1080x1920 px at density
        // 3 is 360x640 dp, which picks 168x96. At 720 dp wide or more with a height of at least
        // 470 dp, no branch matches and the current size stays.
        float widthDp = displaymetrics.widthPixels / density;
        float heightDp = displaymetrics.heightPixels / density;

        if (widthDp >= 480 && widthDp < 720) {
            thumbWidthDp = 182;
            thumbHeightDp = 104;
        } else if (widthDp >= 320 && widthDp < 480 && heightDp >= 470) {
            thumbWidthDp = 168;
            thumbHeightDp = 96;
        } else if (heightDp < 470) {
            thumbWidthDp = 154;
            thumbHeightDp = 88;
        }

        if (surfaceView != null) {

            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

            params.width = (int) (thumbWidthDp * density);
            params.height = (int) (thumbHeightDp * density);

            // If the thumbnail height in pixels is below 110 dp converted by dpToPx, the size
            // switches to 200x110 dp. If that leaves under 10 dp of container width, the right
            // margin is reset on a later loop pass.
            int minSize = MessageUtils.dpToPx(this, 110);

            if (params.height < minSize) {
                thumbHeightDp = 110;
                thumbWidthDp = 200;
                params.height = minSize;
                params.width = MessageUtils.dpToPx(this, 200);

                if (containerWidth - params.width < MessageUtils.dpToPx(this, 10)) {
                    new Handler().post(new RightMarginResetTask(this));
                }
            }

            videoPlaceholder.setLayoutParams(params);
            firstFrameImage.setLayoutParams(params);

            // 2 dp margins around the surface view, derived from the display density.
            int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());

            params.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

            surfaceView.setLayoutParams(params);

            // Rechecks whether the download button fits beside the resized video.
            updateDownloadButton(containerWidth);
        }
    }

    protected void showPreloader() {
        if (preloaderImage != null) {
            preloaderImage.setVisibility(View.VISIBLE);
            soundcloudBox.setVisibility(View.GONE);
            // preloaderShown is reset only in onTrackChanged, so the drawable is assigned and
            // started once per track.
            if (!preloaderShown) {
                preloaderShown = true;
                preloaderImage.setBackgroundResource(R.drawable.preloader);
                preloaderAnimation = (AnimationDrawable) preloaderImage.getBackground();
                preloaderAnimation.start();
            }
        }

        // Clears the video frame backgrounds while loading; hidePreloader restores the frame
        // drawable and a black placeholder.
        videoPlaceholder.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (MessageUtils.isJellyBeanOrNewer()) {
            videoFrameLayout.setBackground(null);
        } else {
            //noinspection deprecation
            videoFrameLayout.setBackgroundDrawable(null);
        }

        // The seek bar stays enabled when the screen resumes an existing playlist; otherwise it is
        // disabled until hidePreloader.
        if (!getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_RESUME_PLAYLIST", false)) {
            seekBar.setEnabled(false);
        }
    }

    protected void hidePreloader() {
        if (preloaderImage != null) {
            preloaderImage.setVisibility(View.GONE);
        }
        if (videoFrameLayout != null) {
            if (MessageUtils.isJellyBeanOrNewer()) {
                videoFrameLayout.setBackground(getResources().getDrawable(R.drawable.video_frame));
            } else {
                //noinspection deprecation
                videoFrameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_frame));
            }
        }

        // Marks video playback when the service's media has file path "1". This method never
        // clears the flag.
        if (playbackService != null && playbackService.getCurrentMedia() != null &&
                playbackService.getCurrentMedia().getFilePath() != null &&
                playbackService.getCurrentMedia().getFilePath().equals("1")) {
            isPlayingVideo = true;
        }

        if (videoPlaceholder != null)
            videoPlaceholder.setBackgroundColor(getResources().getColor(R.color.black));

        updateAttributionBox();

        if (seekBar != null)
            seekBar.setEnabled(true);
    }

    private void updateAttributionBox() {
        // The attribution box appears only after loading ends. For media with file path "2" it
        // shows the checksum as the user name, or the default attribution string when that is
        // blank. For file path "1" it is shown when the video itself is not.
        if (preloaderImage != null && preloaderImage.getVisibility() == View.GONE && currentMedia != null && currentMedia.getFilePath().equals("2")) {
            if (soundcloudBox != null) {
                soundcloudBox.setVisibility(View.VISIBLE);

                if (currentMedia != null) {
                    String userName = "";
                    if (!MessageUtils.isNullOrEmpty(currentMedia.getChecksum())) {
                        userName = currentMedia.getChecksum();
                    }

                    if (!MessageUtils.isNullOrEmpty(userName)) {
                        ((TextView) soundcloudBox.findViewById(R.id.sc_username)).setText(userName);
                    } else {
                        ((TextView) soundcloudBox.findViewById(R.id.sc_username)).setText(getString(R.string.soundcloud_attribution));
                    }
                }
            }
        } else {
            if (preloaderImage != null && preloaderImage.getVisibility() == View.GONE && currentMedia != null &&
                    !showVideo && currentMedia.getFilePath().equals("1")) {
                if (soundcloudBox != null) {
                    soundcloudBox.setVisibility(View.VISIBLE);
                }
            } else if (soundcloudBox != null) {
                soundcloudBox.setVisibility(View.GONE);
            }
        }
    }

    private void fadeYoutubeIcon(boolean show) {
        // In landscape only fading in is allowed, so a request to hide the logo there is ignored.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !show) {
            return;
        }
        // Fades in only when video mode is on and logoVisibility is not NORMAL's value; otherwise
        // fades out if visible. Only the 500 ms alpha changes, never the visibility.
        if (show && showVideo && logoVisibility != PlayMode.NORMAL.intValue()) {
            youtubeImage.animate().setDuration(500).alpha(1).start();
        } else if (youtubeImage.getVisibility() == View.VISIBLE){
            youtubeImage.animate().setDuration(500).alpha(0).start();
        }
    }

    // Plays or pauses the current track; while loading, the left button handles the tap.
    private void togglePlayPause() {
        if (playbackService != null) {
            if (preloaderImage.getVisibility() == View.VISIBLE) {
                if (getLeftButton() != null) {
                    getLeftButton().performClick();
                }
            } else if (playbackService.isAnyPlaying()) {
                Analytics.getInstance().trackEvent("Player", "Pause");
                // When logoVisibility equals REPEAT's value, the video logo fades in on pause and
                // fades out on resume.
                if (isPlayingVideo && logoVisibility == PlayMode.REPEAT.intValue()) {
                    fadeYoutubeIcon(true);
                }
                playbackService.pausePlayback();
            } else {
                Analytics.getInstance().trackEvent("Player", "Play");
                playbackService.resumePlayback();
                // Rotation is unlocked again once playback resumes.
                restoreOrientation();
                if (isPlayingVideo && logoVisibility == PlayMode.REPEAT.intValue()) {
                    fadeYoutubeIcon(false);
                }
            }
        }
    }

    private void playNext() {
        if (playbackService != null) {
            Analytics.getInstance().trackEvent("Player", "Next");
            // The surface is released right after the skip so the previous video frame is not kept
            // on screen.
            playbackService.skipNext(true);
            releaseSurface();

            if (currentMedia != null && currentMedia.getFilePath().equalsIgnoreCase("2")) {
                updateAttributionBox();
            }
        }
    }

    private void playPrevious() {
        if (playbackService != null) {
            Analytics.getInstance().trackEvent("Player", "Prev");
            playbackService.skipPrevious(true);
            // Same as playNext, but moves back and does not refresh the attribution box.
            releaseSurface();
        }
    }

    protected void showMediaInfo(Media media) {
        // Filling defaults first keeps both text rows from being blank.
        fillDefaultMediaInfo(media);

        // The title goes to the secondary row and the album to the primary row, into both the
        // TextViews and the edit fields.
        String artistName = media.getTitle();
        String songTitle = media.getAlbum();

        primaryText.setText(songTitle);
        primaryEdit.setText(songTitle);
        secondaryText.setText(artistName);
        secondaryEdit.setText(artistName);

        // Selected TextViews are the ones a marquee ellipsize scrolls.
        primaryText.setSelected(true);
        secondaryText.setSelected(true);

        // The action bar title is replaced only when the media carries a non-blank message
        // address.
        if (media.messageInfo != null && StringUtils.isNotBlank(media.messageInfo.address)) {
            actionBarView.setTitle(media.messageInfo.address);
            actionBarView.findViewById(R.id.abv_title_left).setSelected(true);
        }
    }

    protected ContentValues buildMediaValues(Media media, boolean format) {
        ContentValues cv = new ContentValues();

        // The album goes under "title" and the title under "artist". "selected_image_path" is
        // added only when format is true and a source URL exists.
        cv.put("title", media.getAlbum());
        cv.put("artist", media.getTitle());
        cv.put("image_path", media.getAlbumArt());
        if (format && media.getSourceUrl() != null) {
            cv.put("selected_image_path", media.getSourceUrl());
        }

        return cv;
    }

    protected void cropImage(String path) {
        // Request code 4 is the one onActivityResult matches. aspectX and aspectY of 1 ask for a
        // square crop.
        startActivityForResult(
                new Intent(this, CropImage.class)
                        .putExtra("image-path", path)
                        .putExtra("scale", true)
                        .putExtra("aspectX", 1)
                        .putExtra("aspectY", 1),
                4
        );
    }

    protected abstract void onCroppedImage(String path, boolean external);

    protected void loadPlaylist(ArrayList media) {
        if (media != null) {
            // The index defaults to 0 and the tag may be null.
            int index = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_INDEX", 0);
            String tag = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG");

            // Advances automatically only when the intent's playlist tag equals the service's
            // current playlist name and the service is not in repeat-one.
            boolean autoAdvance = (tag != null) &&
                    tag.equals(playbackService.getPlaylistName()) &&
                    !playbackService.getRepeatMode().equals(RepeatMode.ONE);

            boolean start;

            // When the service already holds a track and the screen was not opened from a forward,
            // the requested item is compared with the service's current item by caption, so the
            // same song is not reloaded. An index past the end (for example 7 in a 3-item list)
            // falls back to item 0.
            if ((playbackService.isAnyPlaying() || playbackService.getDuration() > 0) &&
                    !getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", false)) {

                Media mediaItem;
                if (media.size() > index) {
                    mediaItem = (Media) media.get(index);
                } else {
                    mediaItem = (Media) media.get(0);
                }

                if (mediaItem.caption != null && mediaItem.caption.equals(playbackService.getCurrentMediaTag())) {
                    start = false;
                    if (playbackService.isAnyPlaying()) {
                        hidePreloader();
                    }
                } else {
                    start = true;
                }

                // A paused service is resumed unless the intent asks to resume the playlist as is.
                if (!playbackService.isAnyPlaying() && !getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_RESUME_PLAYLIST", false)) {
                    playbackService.resumePlayback();
                    playlistChanged = true;
                }
            } else {
                start = true;
            }

            if (seekPending) {
                seekPending = false;
                autoPlay = autoPlay || playbackService.isAnyPlaying();
                start = true;
            }

            if (getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", false)) {
                autoPlay = false;
            }

            // A reload releases the surface and hands the whole list, flags and context to the
            // service. Otherwise the service keeps playing and only its list and index are
            // replaced.
            if (start) {
                releaseSurface();
                playbackService.setLoading(false);
                playbackService.loadPlaylist(media, index, tag, autoAdvance, showVideo, autoPlay, playlistId, songContext);
                updateRepeatIcon();
                playlistChanged = true;
            } else {
                playbackService.setPlaylist(media, index);
                onPlaybackStarted();
            }

            refreshMediaInfo();
        }
    }

    @Override
    protected void overrideActivityAnimation(boolean open) {
    }

    protected void fetchCoverImage(boolean animate, final EventCallback callback) {
        playingMedia = playbackService.getCurrentMedia();

        // The album is passed as the artist and the title as the song, with empty strings when the
        // service has no media. The "image" tag lets cancelPendingRequests drop it.
        final String artistName = playingMedia != null ? playingMedia.getAlbum() : "";
        final String songTitle = playingMedia != null ? playingMedia.getTitle() : "";

        CoverRequest request = CoverRequest.createForSong(artistName, songTitle, new CoverResponseListener(this, animate, callback));
        request.setTag("image");
        requestQueue.add(request);
    }

    protected void resumeFromService() {
        if (playbackService != null) {

            // Two items count as the same when currentMedia's id is not -1 and equals the
            // service's id. When both ids are -1, their file names are compared instead.
            boolean sameMedia = playbackService.getCurrentMedia() != null && currentMedia != null &&
                    ((currentMedia.getId() != -1 && playbackService.getCurrentMedia().getId() != null && playbackService.getCurrentMedia().getId().equals(currentMedia.getId())) ||
                            (currentMedia.getId() == -1 && playbackService.getCurrentMedia().getId() == -1 && currentMedia.getFileName().equals(playbackService.getCurrentMedia().getFileName())));

            playbackService.setLoading(false);

            // Already loaded: the spinner is hidden, video media (file path "1") gets its frame
            // shown and rotation unlocked, and the logo fades out unless logoVisibility equals
            // SHUFFLE's value.
            if (sameMedia && playbackService.getDuration() > 0) {
                hidePreloader();
                if (playbackService.getCurrentMedia() != null && playbackService.getCurrentMedia().getFilePath().equals("1")) {
                    setVideoVisible(true);
                    restoreOrientation();
                }
                if (youtubeImage.getVisibility() == View.VISIBLE &&
                        logoVisibility != PlayMode.SHUFFLE.intValue()) {
                    fadeYoutubeIcon(false);
                }
            } else {
                if (!playbackService.isAnyPlaying() && preloaderImage.getVisibility() == View.GONE) {
                    fadeYoutubeIcon(true);
                }
            }

            if (playbackService != null && playbackService.isAnyPlaying() && preloaderImage.getVisibility() == View.GONE &&
                    firstFrameImage.getVisibility() == View.GONE) {
                restoreOrientation();
            }

            // A mode picked on this screen overrides the service's mode after reconnecting.
            if (repeatMode != null) {
                playbackService.setRepeatMode(repeatMode);
            }

            if (!showVideo) {
                schedulePlaybackSync();
            }

            // If no playlist has been handed over yet, the screen either adopts the service's
            // state (resume extra) or loads the app's song list 0 through loadPlaylist.
            if (playlistChanged) {
                postUiUpdate();
            } else {
                if (getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_RESUME_PLAYLIST", false)) {
                    setVideoVisible(true);
                    playlistChanged = true;
                    refreshMediaInfo();
                    if (playbackService != null) {
                        currentMedia = playbackService.getCurrentMedia();
                    }
                    hidePreloader();
                } else {
                    loadPlaylist(app.getSongList(0));
                }
            }
        }
    }

    protected void fillDefaultMediaInfo(Media media) {
        // Changes the media object itself, so callers keep the default names afterwards.
        if (StringUtils.isBlank(media.getTitle())) {
            media.setTitle(getString(R.string.default_artist_name));
        }
        if (StringUtils.isBlank(media.getAlbum())) {
            media.setAlbum(getString(R.string.default_song_title));
        }
    }

    @Override
    protected void onIdleStateChanged(boolean idle) {
        super.onIdleStateChanged(idle);
        // On going idle during playback the left button is deselected, and when logoVisibility
        // equals REPEAT's value the video logo fades in.
        if (idle && playbackService.isAnyPlaying()) {
            if (isPlayingVideo && logoVisibility == PlayMode.REPEAT.intValue()) {
                fadeYoutubeIcon(true);
            }
            getLeftButton().setSelected(false);
        }
    }

    protected void schedulePlaybackSync() {
        // Only one of three cases runs, each posted with a 100 ms delay. With a pending index,
        // PlaylistStartTask runs. With a loaded but paused track, PlayIndexTask gets the current
        // position. With a pending play, the flag is cleared and ResetPlayerRunnable runs.
        if (pendingIndex > -1) {
            new Handler().postDelayed(new PlaylistStartTask(this), 100);
        } else if (playbackService.getDuration() > 0 && !playbackService.isAnyPlaying() && !pendingPlay) {

            int position = playbackService.getCurrentPosition();

            new Handler().postDelayed(new PlayIndexTask(this, position), 100);
        } else if (pendingPlay) {
            pendingPlay = false;
            new Handler().postDelayed(new ResetPlayerRunnable(this), 100);
        }
    }

    protected void loadNextImage(boolean force) {
        if (urlList == null || urlList.size() == 0) {
            return;
        }
        // Reads the URL at the cursor first, then moves the cursor with wraparound. For example,
        // with 3 URLs at index 2 it reads item 2 and moves to 0. A blank URL returns after the
        // cursor has already moved.
        String imageUrl = (String) urlList.get(urlIndex);

        if (urlIndex + 1 < urlList.size()) {
            urlIndex++;
        } else {
            urlIndex = 0;
        }

        if (StringUtils.isBlank(imageUrl)) {
            return;
        }

        // A URL equal to the media's source URL is skipped by trying the next one at once, but
        // only when there is more than one URL.
        if (currentMedia != null && imageUrl.equals(currentMedia.getSourceUrl())) {
            if (urlList.size() > 1) {
                retryLoadImage();
            }
        } else {
            WeakReference<Activity> wr = new WeakReference<Activity>(this);

            // Only a request that has not yet delivered a response is cancelled before it is
            // replaced.
            if (currentRequest != null && !currentRequest.hasHadResponseDelivered()) {
                currentRequest.cancel();
            }

            // The activity is held through a WeakReference in the request and its error listener.
            currentRequest = new CoverImageRequest(this, Request.Method.GET, imageUrl, new CoverErrorListener(this, wr), imageUrl, wr, force);

            // Caching is turned off and the request goes to the app-wide queue rather than
            // requestQueue, so cancelPendingRequests reaches it only through
            // currentRequest.cancel().
            currentRequest.setShouldCache(false);
            MMApplication.getRequestQueue().add(currentRequest);
        }
    }

    /**
     * bindListeners calls this without a null check, so an override must return a view.
     */
    protected View getLeftButton() {
        return leftButton;
    }

    /**
     * The play/pause view of a subclass's bottom bar, or null.
     */
    protected View getPlayPauseView() {
        return null;
    }

    /**
     * Null here. updateRepeatIcon, bindListeners and onConfigurationChanged check for null before
     * using it.
     */
    protected ImageView getRepeatButton() {
        return null;
    }

    protected ImageView getPrevButton() {
        return null;
    }

    protected ImageView getNextButton() {
        return null;
    }

    @Override
    public void onRefresh() {
        // A refresh only restarts the idle timer.
        resetIdleTimer();
    }

    protected void bindViews() {
        // Must run after setContentView. Each field it assigns is used later without a null check
        // by several methods.
        rootView = (LinearLayoutRootView) findViewById(R.id.root_view);
        actionBarView = (ABView) findViewById(R.id.ab_view);
        actionBarView.setTitleMargin(0.0F);
        coverWrapper = (FrameLayout) findViewById(R.id.cover_wrapper);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        elapsedText = (TextView) findViewById(R.id.elapsed);
        remainingText = (TextView) findViewById(R.id.remaining);
        seekWrapper = (ViewGroup) findViewById(R.id.seek_wrapper);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        primaryText = (TextView) findViewById(R.id.tv_primary);
        secondaryText = (TextView) findViewById(R.id.tv_secondary);
        primaryEdit = (MMEditText) findViewById(R.id.et_primary);
        secondaryEdit = (MMEditText) findViewById(R.id.et_secondary);
        topWrapper = (FrameLayout) findViewById(R.id.top_wrapper);
        tabsStub = (ViewStub) findViewById(R.id.tabs_stub);
        playBarStub = (ViewStub) findViewById(R.id.play_bar_stub);
        removePhotoButton = (ImageButton) findViewById(R.id.ib_remove_photo);
        tapPauseButton = (ImageButton) findViewById(R.id.ib_tap_pause);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        youtubeImage = (ImageView) findViewById(R.id.iv_youtube);
        videoDownloadButton = (ImageView) findViewById(R.id.video_download);
        soundcloudBox = findViewById(R.id.soundcloud_box);

        videoPlaceholder = (FrameLayout) rootView.findViewById(R.id.video_placeholder);
        videoFrameLayout = (FrameLayout) rootView.findViewById(R.id.video_frame_layout);
        firstFrameImage = (ImageView) rootView.findViewById(R.id.first_frame);
        firstFrameLayout = (FrameLayout) rootView.findViewById(R.id.first_frame_layout);

        commentEdit = (CommentEditText) findViewById(R.id.et_comment);
        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        feedbackTipsImage = (ImageView) findViewById(R.id.feedback_tipssy);

        // One swipe detector serves both the cover area and the tap-pause button.
        SwipeListener mSwipeDetector = new SwipeListener(new PlayerControlsListener(this));

        coverWrapper.setOnTouchListener(mSwipeDetector);
        tapPauseButton.setOnTouchListener(mSwipeDetector);
    }

    /**
     * Empty hook that onCreate runs after bindViews and before the attribution box, surface and
     * listeners are set up.
     */
    protected void onViewsBound() {

    }

    protected void bindListeners() {
        primaryEdit.addTextChangedListener(new FirstFieldTextWatcher(this));
        secondaryEdit.addTextChangedListener(new SecondFieldTextWatcher(this));

        // The same toggle listener serves both edit fields.
        PlaybackToggleListener listener = new PlaybackToggleListener(this);

        primaryEdit.setListener(listener);
        secondaryEdit.setListener(listener);

        videoDownloadButton.setOnClickListener(new LinkOpenClickListener(this));

        FocusRequestListener focusChangeListener = new FocusRequestListener(this);

        primaryEdit.setOnFocusChangeListener(focusChangeListener);
        secondaryEdit.setOnFocusChangeListener(focusChangeListener);

        // setSplitTrack exists only from Lollipop (API 21), so older systems skip it.
        if (MessageUtils.isLollipopOrNewer()) {
            seekBar.setSplitTrack(false);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        getLeftButton().setOnClickListener(new PlayPauseClickListener(this));

        ImageView repeatButton = getRepeatButton();
        if (repeatButton != null) {
            repeatButton.setOnClickListener(new ContextMenuClickListener(this));
        }

        ImageView nextButton = getNextButton();
        if (nextButton != null) {
            // The second argument gives the direction: 1 for next, -1 for previous.
            nextButton.setOnTouchListener(new PlayerControlListener(this, 1));
        }

        ImageView prevButton = getPrevButton();
        if (prevButton != null) {
            prevButton.setOnTouchListener(new PlayerControlListener(this, -1));
        }

        GestureDetector firstFieldDetector = new GestureDetector(this, new FirstFieldGestureListener(this));
        GestureDetector secondFieldDetector = new GestureDetector(this, new SecondFieldGestureListener(this));

        // Each field gets its own gesture detector inside its touch listener.
        primaryEdit.setOnTouchListener(new OutsideFocusTouchListener(this, firstFieldDetector));
        secondaryEdit.setOnTouchListener(new OutsideFocusTouchListenerAlt(this, secondFieldDetector));

        tapPauseButton.setOnClickListener(new OverlayToggleClickListener(this));
    }

    protected void measureScreen() {
        // The screen size is read once here and stored in the layout listener.
        DisplayMetrics d = ViewUtils.getDisplayMetrics(this);

        final int deviceWidth = d.widthPixels;
        final int deviceHeight = d.heightPixels;

        ViewUtils.addLayoutListener(rootView, new ArtworkSizeLayoutListener(this, deviceHeight, deviceWidth));
    }

    protected void setVideoVisible(boolean visible) {
        // Audio-only mode forces the video views hidden, whatever the caller asked for.
        if (!showVideo) {
            visible = false;
        }
        if (visible) {
            videoFrameLayout.setVisibility(View.VISIBLE);
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            videoPlaceholder.setVisibility(View.VISIBLE);
        } else {
            videoFrameLayout.setVisibility(View.GONE);
            if (surfaceView != null) {
                surfaceView.setVisibility(View.GONE);
            }
            videoPlaceholder.setVisibility(View.GONE);

            // Hiding the video also fades the logo out.
            fadeYoutubeIcon(false);
        }
    }

    protected void showTitleAnimation() {
        // Runs only when the feedback text is not blank. It fades in over 500 ms after a 500 ms
        // delay, and fillAfter keeps it fully visible afterwards.
        if (feedbackText != null && StringUtils.isNotBlank(feedbackText.getText())) {
            Animation showTitle = new AlphaAnimation(0.0F, 1.0F);
            showTitle.setInterpolator(new AccelerateInterpolator());
            showTitle.setStartOffset(500);
            showTitle.setDuration(500);
            showTitle.setFillAfter(true);

            showTitle.setAnimationListener(new VisibilityAnimationListener(this));

            feedbackText.setAnimation(showTitle);
        }
    }

    protected void showCommentMode(boolean direct) {
        // The comment field is hidden first, so restoreOrientation can unlock rotation during
        // video.
        commentEdit.setVisibility(View.GONE);
        if (isPlayingVideo) {
            restoreOrientation();
        }

        actionBarView.setLeftAction(new BackClickListener(this));

        if (direct) {
            showTitleAnimation();
        }
    }

    protected void restoreOrientation() {
        // Only unlocks rotation; it never locks it again. onTrackChanged and onCreate set portrait
        // again.
        if (showVideo) {
            if (commentEdit.getVisibility() != View.VISIBLE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    protected void setupSurface() {
        // A transparent pixel format plus media-overlay z-order lets the video surface stack above
        // another SurfaceView while still sitting behind the window's views.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        surfaceView.setZOrderMediaOverlay(true);

        surfaceHolder.addCallback(new PlayerSurfaceCallback(this));
    }

    protected ImageView feedbackTipsImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the crop result from cropImage's request code 4; any other result code is
        // ignored.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (videoFrameLayout.getVisibility() != View.VISIBLE) {
                    setVideoVisible(true);
                }

                Uri tmpUri = data == null ? null : (Uri) data.getParcelableExtra("com.shellanoo.mm.EXTRA_URI");
                if (tmpUri != null) {
                    String croppedPath = tmpUri.toString().replace("file://", "");

                    BusProvider.getBus().post(new ImageChangedEvent(croppedPath));

                    if (playbackService != null) {
                        playbackService.setCurrentMediaPath(croppedPath);
                    }

                    onCroppedImage(croppedPath, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The idle timer is reset before finishing, and the close transition is applied after
        // super.
        resetIdleTimer();

        super.onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    void scheduleRightMarginReset() {
        // Same deferred right-margin reset as the one updateLayoutSizes posts.
        new Handler().post(new RightMarginResetTask(this));
    }

    /**
     * Drops the current song from the queue after the "song deleted" dialog, and closes the screen
     * when the queue is left empty.
     */
    void handleSongDeleted(boolean wasPlaying) {
        if (playbackService != null && playbackService.removeCurrentMedia(wasPlaying)) {
            closeActivity(true);
        }
    }

    /**
     * Finishes the screen; the close transition is played only when anim is true.
     */
    protected void closeActivity(boolean anim) {
        finish();
        if (anim) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    /**
     * Cancels the current cover request, every request tagged "image" or untagged on this screen's
     * queue, and "search_video" requests on the app queue. It then clears the cover and its
     * Picasso load and ends loading.
     */
    private void cancelPendingRequests() {
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        if (requestQueue != null) {
            requestQueue.cancelAll("image");
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request.getTag() == null;
                }
            });
        }

        MMApplication.getRequestQueue().cancelAll("search_video");

        if (coverImage != null) {
            Picasso.with(this).cancelRequest(coverImage);
            coverImage.setImageDrawable(null);
        }

        mediaReady = false;

        hidePreloader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig != null) {
            // Audio-only mode drops the surface on every configuration change, and the screen is
            // kept on in either orientation.
            if (!showVideo) {
                releaseSurface();
            }

            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:

                    // The logo is made invisible instantly, then made VISIBLE, so that
                    // fadeYoutubeIcon decides whether it fades back in.
                    youtubeImage.animate().setDuration(0).alpha(0).start();
                    youtubeImage.setVisibility(View.VISIBLE);

                    if (actionBarView != null) {
                        actionBarView.setVisibility(View.VISIBLE);
                    }

                    if (getRepeatButton() != null) {
                        getRepeatButton().setVisibility(View.VISIBLE);
                    }

                    if (rootView != null) {
                        rootView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    if (youtubeImage != null) {
                        youtubeImage.setImageResource(R.drawable.song_yt);
                        // Fades in when logoVisibility equals SHUFFLE's value or playback is
                        // paused.
                        fadeYoutubeIcon(logoVisibility == PlayMode.SHUFFLE.intValue() || (playbackService != null && !playbackService.isAnyPlaying()));
                    }
                    if (videoDownloadButton != null && videoPlaying) {
                        videoDownloadButton.setVisibility(View.VISIBLE);
                    }
                    if (removePhotoButton != null && showRemovePhoto) {
                        removePhotoButton.setVisibility(View.VISIBLE);
                    }

                    isPlayingVideo = true;

                    if (seekBar != null) {
                        seekBar.setVisibility(View.VISIBLE);
                    }
                    if (overlayView != null) {
                        overlayView.setVisibility(View.VISIBLE);
                    }

                    // Before Jelly Bean, full screen is controlled by a window flag; later
                    // versions use system UI visibility. Landscape sets the opposite of this.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                    updateLayoutSizes();

                    // The video frame returns to the bottom-right corner with 10 dp right and
                    // bottom margins.
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

                    int dpValue = 10; // margin in dips
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
                    flp.rightMargin = margin;

                    int dpValue2 = 10;
                    int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue2, getResources().getDisplayMetrics());
                    flp.bottomMargin = margin2;

                    if (videoFrameLayout != null) {
                        videoFrameLayout.setLayoutParams(flp);
                    }

                    // The cover wrapper's tag stores the cover side as an Integer; a non-zero
                    // value restores the square cover size.
                    if ((Integer) coverWrapper.getTag() != 0) {
                        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) coverWrapper.getLayoutParams();
                        clp.gravity = Gravity.CENTER_HORIZONTAL;
                        clp.height = (Integer) coverWrapper.getTag();
                        clp.width = (Integer) coverWrapper.getTag();
                        coverWrapper.setLayoutParams(clp);
                    }

                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    lp.gravity = Gravity.CENTER;

                    if (coverImage != null) {
                        coverImage.setLayoutParams(lp);
                    }

                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Landscape hides the keyboard and all chrome and turns the root black so the
                    // video fills the screen.
                    UiUtils.hideKeyboard(this, getWindow().getDecorView().findViewById(android.R.id.content));

                    resetIdleTimer();

                    if (actionBarView != null) {
                        actionBarView.setVisibility(View.GONE);
                    }

                    ImageView repeatButton = getRepeatButton();
                    if (repeatButton != null) {
                        repeatButton.setVisibility(View.GONE);
                    }

                    rootView.setBackgroundColor(Color.BLACK);
                    if (videoDownloadButton != null) {
                        videoDownloadButton.setVisibility(View.GONE);
                    }
                    if (youtubeImage != null) {
                        youtubeImage.setImageResource(R.drawable.full_screenyt);
                        fadeYoutubeIcon(true);
                    }
                    if (removePhotoButton != null && removePhotoButton.getVisibility() == View.VISIBLE) {
                        removePhotoButton.setVisibility(View.GONE);
                    }
                    if (seekBar != null) {
                        seekBar.setVisibility(View.GONE);
                    }
                    if (overlayView!= null) {
                        overlayView.setVisibility(View.GONE);
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }

                    // The full-screen size comes from the configuration in dp, plus the status bar
                    // height in dp. For example, 360 + 24 = 384 dp, converted to pixels.
                    int dh = MessageUtils.dpToPx(this, newConfig.screenHeightDp + statusBarHeight);
                    int dw = MessageUtils.dpToPx(this, newConfig.screenWidthDp);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dw, dh);
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                    surfaceView.setLayoutParams(params);

                    videoPlaceholder.setLayoutParams(params);

                    videoFrameLayout.setLayoutParams(params);

                    LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) coverWrapper.getLayoutParams();
                    clp.height = dh;
                    clp.width = dw;

                    coverWrapper.setLayoutParams(clp);

                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_song);

        // Starts locked to portrait; restoreOrientation unlocks it once video is playing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        songContext = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT");

        youtubeEnabled = AppPreferences.getBooleanPref("yt.video", true);
        logoVisibility = AppPreferences.getIntPref("yt.logo.visibility", AppConstants.DEFAULT_VERSION);

        if (songContext != null) {
            // The screen name sent to analytics depends on the song context. "Now Playing page" is
            // sent as is, and any other context gets " - Single song" appended.
            if (songContext.equals("Now Playing page")) {
                Analytics.getInstance().trackScreen(songContext);
            } else {
                Analytics.getInstance().trackScreen(songContext + " - Single song");
            }
        }

        // Reads the system status bar height, if the platform defines one, and converts it to dp.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = MessageUtils.pxToDp(this, getResources().getDimensionPixelSize(resourceId));
        }

        requestQueue = MessageUtils.createRequestQueue(this);

        preloaderImage = (ImageView) findViewById(R.id.iv_preloader);

        int playlistId = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -1);

        this.playlistId = (playlistId == -1) ? "-" : String.valueOf(playlistId);

        // Defaults to -1 here, while the lookup below defaults to 0. Example: with no extra and a
        // non-empty playlist, currentIndex ends at 0 and item 0 is shown.
        currentIndex = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_INDEX", -1);

        playlistMedia = app.getSongList(0);

        Media activityMedia = (Media) getIntent().getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");
        Media playlistCurrentMedia = null;

        if (playlistMedia != null) {
            int index = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_INDEX", 0);

            if (index != -1 && index < playlistMedia.size()) {
                currentIndex = index;
                playlistCurrentMedia = (Media) playlistMedia.get(index);
            }
        }
        // The playlist's entry takes priority over the media passed in the intent.
        if (playlistCurrentMedia != null) {
            currentMedia = playlistCurrentMedia;
        } else {
            currentMedia = activityMedia;
        }

        if (currentMedia != null) {
            currentMedia.setAlbum(MessageUtils.normalizeWhitespace(currentMedia.getAlbum()));
            currentMedia.setTitle(MessageUtils.normalizeWhitespace(currentMedia.getTitle()));
        }

        // Uses showVideo's initial true. Video mode requires the preference, plus either media
        // with file path "1" or the EXTRA_IS_YOUTUBE extra.
        showVideo = youtubeEnabled && ((showVideo && currentMedia != null && currentMedia.getFilePath().equals("1")) || getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_YOUTUBE", false));

        if (savedInstanceState != null) {
            tmpImagePath = savedInstanceState.getString("tmp_image_path");
            originalImagePath = savedInstanceState.getString("original_image_path");
            videoFrameHeight = savedInstanceState.getInt("video_frame_height");
            videoFrameWidth = savedInstanceState.getInt("video_frame_width");
        }

        // The order matters: views must be bound before the hook, attribution box, surface setup
        // and listeners, and measuring and sizing need the bound views.
        bindViews();

        onViewsBound();

        updateAttributionBox();

        setupSurface();

        bindListeners();

        measureScreen();

        if (playlistCurrentMedia != null) {
            showMediaInfo(playlistCurrentMedia);
        }

        updateLayoutSizes();

        if (!getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_NOTIFICATION", false)) {
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }

        // The handler is kept in mediaListener so onDestroy can unregister the same instance.
        BusProvider.getBus().register(mediaListener = new PlayerEventHandler(this));

        if (savedInstanceState == null) {
            // Started only on first creation. onStart binds with flag 0, which does not create the
            // service, so it must already be running.
            startService(new Intent(this, MusicAudioServiceForground.class));
        }

        if (isNetworkConnected()) {
            showPreloader();
        }
    }

    protected void reconnectService() {
        // With a service, the surface is reattached, playback is synced, and the button is
        // repositioned after 100 ms. Without one, RefreshPlayerRunnable retries 100 ms later.
        if (playbackService != null) {
            playbackService.setDisplaySurface(surfaceHolder);
            schedulePlaybackSync();
            new Handler().postDelayed(new RepositionButtonRunnable(this), 100);
        } else {
            new Handler().postDelayed(new RefreshPlayerRunnable(this), 100);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the bus handler that onCreate registered.
        BusProvider.getBus().unregister(mediaListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        activityVisible = false;

        // Marks the root view for setup again; onResume calls initDelayed.
        rootView.setShouldInit(true);
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        setVideoVisible(false);

        if (commentEdit != null) {
            UiUtils.hideKeyboard(this, commentEdit);
        }

        // Unregisters the subscriber that onResume registered on every resume.
        BusProvider.getBus().unregister(resumeListener);

        // Only video mode pauses on leaving the screen; audio keeps playing. A playing video is
        // remembered for onResume, and a paused one sets the service to loading.
        if (playbackService != null && showVideo) {
            if (playbackService.isAnyPlaying()) {
                resumePending = true;
            } else {
                playbackService.setLoading(true);
            }
            playbackService.pausePlayback();
        }

        // Lets storeQueue write the playlist back again on the next resume.
        queueLoaded = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityVisible = true;

        if (rootView != null) {
            rootView.initDelayed();
        }

        refreshPlayback();

        BusProvider.getBus().register(resumeListener = new AudioPausedSubscriber(this));

        if (commentEdit != null) {
            if (commentEdit.getVisibility() == View.VISIBLE) {
                // The keyboard is reopened 300 ms later if the comment field is still visible.
                new Handler().postDelayed(new SoftInputModeTask(this), 300);
            } else {
                UiUtils.hideKeyboard(this, commentEdit);
            }
        }

        if (!NetworkUtils.isConnected(this)) {
            MessageUtils.checkInternetConnection(this);
        }

        // The video area is shown again unless loading is still in progress.
        if (preloaderImage.getVisibility() != View.VISIBLE) {
            setVideoVisible(true);
        }

        // PlayerStartTask runs after 500 ms in three cases: a video was paused by onPause; the
        // service's playlist is empty (except in SongActivityCreate); or a track is loaded, the
        // app reports audio was not stopped by doze, and the network is connected.
        if (playbackService != null &&
                (resumePending ||
                        ((!(this instanceof SongActivityCreate) && playbackService.getPlaylistSize() == 0) ||
                                (playbackService.getDuration() > 0 && !app.checkAudioStoppedByDoze() && NetworkUtils.isConnected(this))))) {
            new Handler().postDelayed(new PlayerStartTask(this), 500);
        }

        storeQueue();

        resumePending = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads back.
        if (tmpImagePath != null) {
            outState.putString("tmp_image_path", tmpImagePath);
        }

        if (originalImagePath != null) {
            outState.putString("original_image_path", originalImagePath);
        }

        if (videoFrameLayout != null) {
            outState.putInt("video_frame_width", videoFrameWidth);
            outState.putInt("video_frame_height", videoFrameHeight);
        }
    }

    protected void storeQueue() {
        // Writes playlistMedia back as the app's song list 0, at most once between onPause calls.
        if (!queueLoaded) {
            queueLoaded = true;
            if (playlistMedia != null) {
                app.setSongList(playlistMedia, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds with flag 0, so the service started in onCreate is not created here. onStop
        // unbinds the connection kept in serviceConnection.
        bindService(new Intent(this, MusicAudioServiceForground.class), serviceConnection = new PlayerServiceConnection(this), 0);
        if (playbackFailedReceiver == null) {
            playbackFailedReceiver = new PlaybackDeletedReceiver(this);
        }
        registerReceiver(playbackFailedReceiver, new IntentFilter("com.shellanoo.mm.ACTION_MEDIA_PLAYBACK_FAILED"));
        if (generalErrorReceiver == null) {
            generalErrorReceiver = new DeletedSongReceiver(this);
        }
        registerReceiver(generalErrorReceiver, new IntentFilter("com.shellanoo.mm.ACTION_GENERAL_ERROR"));
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and printed.
        try {
            unregisterReceiver(playbackFailedReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        try {
            unregisterReceiver(generalErrorReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Drops queued tasks on both handlers, including the progress updater.
        cleanupHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        primaryEdit.clearFocus();
        secondaryEdit.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard for both edit fields after clearing their focus.
        imm.hideSoftInputFromWindow(primaryEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(secondaryEdit.getWindowToken(), 0);

        // cancel any pending request
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
            currentRequest = null;
        }

        super.onStop();
    }

    protected void postUiUpdate() {
        // Clears every pending message on the handler before posting, so only one progress updater
        // chain is queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(new PlaybackProgressUpdater(this));
    }

    protected void refreshMediaInfo() {
        if (playbackService != null) {
            Media playbackMedia = playbackService.getCurrentMedia();
            if (playbackMedia == null) {
                return;
            }

            showMediaInfo(playbackMedia);

            String imagePath = playbackMedia.getAlbumArt();

            boolean sameImage = false;

            // The cover's tag holds the last path loaded, so the same path is not loaded twice.
            // For example, "a.jpg" followed by "a.jpg" skips Picasso, and a blank path shows the
            // default cover.
            if (imagePath != null && imagePath.equals(coverImage.getTag())) {
                sameImage = true;

            } else {
                coverImage.setTag(imagePath);
            }

            if (!sameImage) {
                if (StringUtils.isBlank(imagePath)) {
                    showDefaultCover();
                } else {
                    Picasso.with(this)
                            .load(MessageUtils.parseUri(imagePath))
                            .error(R.drawable.default_cover)
                            .fit()
                            .centerCrop()
                            .into(coverImage);
                }
            }

            // The progress updater is restarted even when the image was unchanged.
            postUiUpdate();
        }
    }

    protected void showDefaultCover() {
        Picasso.with(this)
                .load(R.drawable.default_cover)
                .error(R.drawable.default_cover)
                .fit()
                .centerCrop()
                .into(coverImage);
    }

    protected void retryLoadImage() {
        // force is true when loading the next URL.
        loadNextImage(true);
    }

    protected Callback createCoverCallback() {
        return new ImageLoadCallback(this);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Connected only when there is an active network and it reports connected.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    // Shows the download button only when it fits next to the video or artwork.
    private void updateDownloadButton(int width) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeResource fills only the out sizes and allocates no
        // bitmap.
        dimensions.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.drawable.download, dimensions);
        int downloadWidth = dimensions.outWidth;
        BitmapFactory.decodeResource(getResources(), R.drawable.song_sc, dimensions);
        int scImageWidth = dimensions.outWidth;

        // The content beside the button is the video thumbnail in video mode, or the attribution
        // image otherwise.
        int realVideoWidth = showVideo ? MessageUtils.dpToPx(this, thumbWidthDp) : scImageWidth;
        int margin = MessageUtils.dpToPx(this, 10);

        float density = getResources().getDisplayMetrics().density;
        // Margins are tripled below density 2.
        if (density < 2) {
            margin *= 3;
        }

        // Space needed is the button, three margins and the content. Example: 96 + 3*30 + 504 =
        // 690 px fits in 1080, so the button shows.
        int maxWidth = downloadWidth + (3 * margin) + realVideoWidth;

        if (downloadWidth > 0 && width > 0 && maxWidth <= width) {
            videoDownloadButton.setVisibility(View.VISIBLE);
            videoPlaying = true;
        } else {
            videoPlaying = false;
            videoDownloadButton.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams feedbackParams = (FrameLayout.LayoutParams) feedbackText.getLayoutParams();
            // When the button does not fit, the feedback text moves up if half the width minus its
            // height is below the thumbnail plus 20 dp. Its top margin becomes the width minus
            // that amount minus its height, and the comment field gets the same params object.
            if (width > 0 && (width / 2 - feedbackParams.height < MessageUtils.dpToPx(this, thumbHeightDp + 20))) {
                feedbackParams.gravity = 0;
                feedbackParams.topMargin = width - MessageUtils.dpToPx(this, thumbHeightDp + 20) - feedbackParams.height;
                feedbackText.setLayoutParams(feedbackParams);
                feedbackText.requestLayout();

                commentEdit.setLayoutParams(feedbackParams);
                commentEdit.requestLayout();
            }
        }
    }

    private void updatePlaceholderState(MMEditText field, TextView hint, CharSequence text) {
        // The hint always mirrors the trimmed text. The tag marks placeholder mode, so the layout
        // rules change only when that mode changes.
        hint.setText(text.toString().trim());

        // Blank text removes the field's left and right alignment (rule anchor 0). Non-blank text
        // aligns the field to the hint's edges.
        if (StringUtils.isBlank(text)) {
            if (!"TAG_PLACEHOLDER_MODE".equals(field.getTag())) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) field.getLayoutParams();
                if (lParams != null) {
                    lParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    lParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                    field.setTag("TAG_PLACEHOLDER_MODE");
                }
            }
        } else {
            if ("TAG_PLACEHOLDER_MODE".equals(field.getTag())) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) field.getLayoutParams();
                if (lParams != null) {
                    lParams.addRule(RelativeLayout.ALIGN_LEFT, hint.getId());
                    lParams.addRule(RelativeLayout.ALIGN_RIGHT, hint.getId());

                    field.setTag(null);
                }
            }
        }
    }

    protected void handleRepeatMenu(MenuItem item) {
        // Items are matched by title text, so they must use the same strings onCreateContextMenu
        // adds. Repeat-off and shuffle-off both mean OFF.
        final String itemText = item.getTitle().toString();

        String label = null;

        if (itemText.equals(getString(R.string.button_repeat_all_button))) {
            label = "All";
            playbackService.setRepeatMode(RepeatMode.ALL);
            repeatMode = RepeatMode.ALL;
        } else if (itemText.equals(getString(R.string.button_repeat_song_button))) {
            label = "Song";
            playbackService.setRepeatMode(RepeatMode.ONE);
            repeatMode = RepeatMode.ONE;
        } else if (itemText.equals(getString(R.string.button_repeat_off_button)) ||
                itemText.equals(getString(R.string.button_shuffle_off))) {
            label = "None";
            playbackService.setRepeatMode(RepeatMode.OFF);
            repeatMode = RepeatMode.OFF;
        } else if (itemText.equals(getString(R.string.button_shuffle))) {
            label = "Shuffle";
            playbackService.setRepeatMode(RepeatMode.SHUFFLE);
            repeatMode = RepeatMode.SHUFFLE;
        }
        // Cancel sets no label, so nothing is tracked and the icon is left as it is.
        if (label != null) {
            Analytics.getInstance().trackEventWithLabel("Player", "Repeat", label);
            updateRepeatIcon();
        }
    }
}
