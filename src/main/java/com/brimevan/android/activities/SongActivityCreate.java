/*
 * Runs the preview screen for sending one song with an optional cover image and text overlay.
 * onCreate takes the media from the intent, the app's song list or saved preferences, and creates
 * or restores a draft row. It then either loads the song's file through advanceToNextSong or
 * starts a video search whose listeners call back into advanceToNextSong, showLoading and
 * onResultsError. sendMessage turns the overlay text into an ImageText and either sends straight
 * away or opens the contacts screen. refreshPlayback stores recipients, media and draft id in
 * preferences, which onCreate reads back when resuming. The two bus subscribers are registered and
 * unregistered in pairs: onCreate/onDestroy and onResume/onPause.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.brimevan.android.MMApplication;
import com.brimevan.android.contacts.MediaImageTask;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NowPlayingState;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.ImageText;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.Tip;
import com.brimevan.android.request.SearchRequest;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.UploadService;
import com.brimevan.android.views.MMEditText;
import com.brimevan.android.views.TextEditBar;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Preview screen for sending a single song, with an optional cover image and text.
 */
public class SongActivityCreate extends CoverImageActivity {

    /**
     * Tag value that playNext uses to cancel every queued network request carrying it.
     */
    public static final String CLASS_NAME = SongActivityCreate.class.getName();

    /**
     * Font file names in the assets; the first one is the text editor's default.
     */
    static final String[] FONT_FILES = {

            "RobotoCondensed-Regular.ttf", "Roboto-Thin.ttf", "Blackout-Midnight.ttf", "Lobster_1.4.otf", "VAL-Stencil.otf"
    };

    /**
     * currentPath is the file path now loaded; advanceToNextSong looks for it in the media list,
     * and when it is null the first list entry is taken. A non-null playlistPath sends
     * advanceToNextSong into the branch driven by playlistMode.
     */
    private String currentPath = null, playlistPath = null;
    /**
     * 1 makes advanceToNextSong build a five-entry window around the current song; any other value
     * rotates the list by one.
     */
    private int playlistMode = 0;
    /**
     * Set from the intent; when true, onCreate restores recipients, media and draft id from
     * preferences instead of inserting a new draft.
     */
    private boolean resumePlaylist;
    /**
     * First holds the app's song list; advanceToNextSong later replaces it with a one-element list
     * holding currentMedia, which is handed to loadPlaylist.
     */
    private ArrayList<Media> mediaList;
    private boolean createFlow = false;
    private boolean fromForward = false;
    /**
     * Set by sendMessage; onResume then turns autoPlay off, so playback does not start again when
     * the screen resumes after a send.
     */
    private boolean sendPending = false;
    private boolean isReply = false;
    boolean photoChanged = false;
    private boolean sendClicked = false;
    /**
     * Guard so that playPrevious shows its dialog at most once for each activity instance.
     */
    private boolean songDeletedShown = false;

    /**
     * Insertion-ordered recipient ids; null means none are chosen yet, and sendMessage then opens
     * the contacts screen if this is a reply.
     */
    private LinkedHashSet<String> recipients;
    /**
     * Row id of the draft message, from insertMediaMessage or from the saved preference (-1 when
     * missing); used for the DB update, the send and the cancel.
     */
    private Long draftRowId;
    private MediaImageTask uploadTask;
    /**
     * Both subscribers are kept so the same instances can be unregistered later: eventListener
     * from onCreate to onDestroy, textBarSubscriber from onResume to onPause.
     */
    private Object eventListener;
    private Object textBarSubscriber;

    @Override
    protected void overrideActivityAnimation(boolean isOpening) {
        // Nooping. We override activity animations in onCreate.
    }

    /**
     * Ignores the tips passed in and configures three shared Tip constants instead. It needs
     * controlsWrapper to be inflated and actionBarView to be bound, because it looks up their
     * anchor views. Values set on these static instances stay on them for later users.
     */
    @Override
    protected void ensureModelData(Tip... tips) {
        Tip previewEditImageTip = Tip.PREVIEW_EDIT_IMAGE;
        previewEditImageTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_image));
        previewEditImageTip.setAnchorId(Gravity.BOTTOM);
        previewEditImageTip.setPosition(Gravity.CENTER);

        Tip previewAddTextTip = Tip.PREVIEW_ADD_TEXT;
        previewAddTextTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_text));
        previewAddTextTip.setAnchorId(Gravity.BOTTOM);
        previewAddTextTip.setPosition(Gravity.RIGHT);

        Tip previewSendTo = Tip.PREVIEW_SEND_TO;
        previewSendTo.setAnchorView(actionBarView.getIvRight());
        previewSendTo.setAnchorId(Gravity.TOP);
        // Without a reply the send tip uses the tip_send_two label and no gravity position; for a
        // reply it uses tip_send_to, placed to the right.
        if (!isReply) {
            previewSendTo.labelRes = R.string.tip_send_two;
            previewSendTo.setPosition(Gravity.NO_GRAVITY);
        } else {
            previewSendTo.labelRes = R.string.tip_send_to;
            previewSendTo.setPosition(Gravity.RIGHT);
        }

        super.ensureModelData(previewEditImageTip, previewAddTextTip, previewSendTo);
    }

    /**
     * Opens the text editor: it locks portrait, hides the remove-photo button, creates the
     * TextEditBar on first use, then shows the keyboard for the overlay text view.
     */
    protected void onAddTextClick(View v) {
        // The soft-input task runs 300 ms later on this thread's looper, after the views below
        // have been changed.
        new Handler().postDelayed(new SongSoftInputTask(this), 300L);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // showRemovePhoto records that the button was visible before it is hidden.
        if (removePhotoButton.getVisibility() == View.VISIBLE) {
            showRemovePhoto = true;
            removePhotoButton.setVisibility(View.GONE);
        }

        if (playerOverlay == null) {
            playerOverlay = new TextEditBar(this);
            playerOverlay.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Index 1 places the bar just above the first child of topWrapper.
            topWrapper.addView(playerOverlay, 1);

            // Note: only track the first time the text editor is shown.
            Analytics.getInstance().trackEvent("Send Message", "Add Text");
            Analytics.getInstance().logFacebookSimpleEvent("AddText");
        }

        playerOverlay.setVisibility(View.VISIBLE);

        UiUtils.showKeyboard(this, overlayView);

    }

    /**
     * response is the cropped image's file path; it becomes the album art and is loaded into the
     * cover fitted and center-cropped, with default_cover shown if loading fails.
     */
    @Override
    protected void onCroppedImage(String response, boolean saved) {
        currentMedia.getAlbumArt();
        currentMedia.setAlbumArt(response);
        Picasso.with(this).load(new File(response))
                .error(R.drawable.default_cover).fit().centerCrop().into(coverImage,
                new CreateImageLoadCallback(this));
        // The remove-photo button appears only for a saved crop.
        if (saved) {
            removePhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the media attached to primaryEdit under TAG_MEDIA, trims its artist and title
     * whitespace, and asks DBIntentService to write the new values to the draft row. The outgoing
     * "out_" id is sent as EXTRA_TYPE, and the artist-changed event is requested as well.
     */
    @Override
    protected void onPlaybackPrepared() {
        super.onPlaybackPrepared();
        currentMedia = (Media) primaryEdit.getTag(R.id.TAG_MEDIA);
        if (currentMedia != null) {
            currentMedia.setArtist(MessageUtils.normalizeWhitespace(currentMedia.getArtist()));
            currentMedia.setTitle(MessageUtils.normalizeWhitespace(currentMedia.getTitle()));
            startService(new Intent(this, DBIntentService.class)
                    .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_VALUES")
                    .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", draftRowId)
                    .putExtra("com.shellanoo.mm.EXTRA_TYPE", currentMedia.getThumbnailUrl())
                    .putExtra("com.shellanoo.mm.EXTRA_VALUES", buildMediaValues(currentMedia, false))
                    .putExtra("com.shellanoo.mm.EXTRA_SEND_ARTIST_CHANGED_EVENT", true));
        }
    }

    /**
     * Saves what onCreate needs to resume this screen. Recipients {a, b, c} are stored as "a,b,c";
     * an empty or null set is stored as "", which onCreate turns back into null recipients and a
     * reply.
     */
    @Override
    protected void refreshPlayback() {
        StringBuilder builder = new StringBuilder();
        if (recipients != null) {
            Iterator iterator = recipients.iterator();
            // A comma is added only when another entry follows, so there is no trailing separator.
            while (iterator != null && iterator.hasNext()) {
                builder.append(iterator.next());
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }
        }
        // MEDIA_CREATE is written only when media exists, so an earlier saved value stays
        // otherwise.
        if (currentMedia != null) {
            String mediaJson = new Gson().toJson(currentMedia);
            AppPreferences.getPrefs().edit().putString("MEDIA_CREATE", mediaJson).commit();
        }
        AppPreferences.getPrefs().edit()
                .putInt("NOW_PLAYING_STATE", NowPlayingState.CREATE)
                .putBoolean("NOW_PLAYING_IS_YOUTUBE", showVideo)
                .putString("RECIPIENTS_LIST", builder.toString())
                .putLong("MESSAGE_DRAFT_ROW_ID", draftRowId)
                .putInt("NOW_PLAYING_PLAYLIST", -200)
                .commit();
    }

    /**
     * Sets up the send action bar and play/pause button, then inflates the create tabs and wires
     * the image, text and add-to-playlist buttons and the remove-photo button.
     */
    @Override
    protected void onViewsBound() {
        super.onViewsBound();
        actionBarView.setTitle(getString(R.string.single_song_send_nav_bar_title));
        actionBarView.setLeftImageResource(R.drawable.mm_back);
        actionBarView.setRightImageResource(R.drawable.mm_send);
        actionBarView.getIvRight().setContentDescription(getString(R.string.speak_send_song));
        actionBarView.setRightAction(new SendClickListener(this));
        leftButton.setImageDrawable(getResources().getDrawable(R.drawable.play_pause_selector));
        leftButton.setContentDescription(getString(R.string.speak_play));
        tabsStub.setLayoutResource(R.layout.view_tabs_for_create);
        // Inflation replaces the stub. ensureModelData looks up btn_image and btn_text in
        // controlsWrapper, so this must run before tips are set up.
        controlsWrapper = (ViewGroup) tabsStub.inflate();
        controlsWrapper.findViewById(R.id.btn_image).setOnClickListener(new ImageClickListener(this));
        controlsWrapper.findViewById(R.id.btn_text).setOnClickListener(new SelectClickListener(this));
        controlsWrapper.findViewById(R.id.btn_add_to_playlist).setOnClickListener(new ShareLinkClickListener(this));
        // LayoutReadyListener is attached so its work runs once controlsWrapper has been laid out.
        ViewUtils.addLayoutListener(controlsWrapper, new LayoutReadyListener(this));
        removePhotoButton.setOnClickListener(new CancelPhotoClickListener(this));
    }

    /**
     * Order matters here: the media is resolved first, then the overlay editor is built, then
     * recipients and the draft are chosen, and only then is playback or a search started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resumePlaylist = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_RESUME_PLAYLIST", false);
        fromForward = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", false);
        createFlow = getIntent().getBooleanExtra(".CREATE_FLOW", false);

        Bundle extras = getIntent().getExtras();
        currentMedia = (Media) extras.getParcelable("com.shellanoo.mm.EXTRA_MEDIA");

        // With no media in the extras, the song at EXTRA_INDEX (default 0) of the app's song list
        // 0 is used.
        if (currentMedia == null) {
            mediaList = app.getSongList(0);
            if (mediaList != null) {
                currentMedia = mediaList.get(extras.getInt("com.shellanoo.mm.EXTRA_INDEX", 0));
            }
        }

        if (currentMedia != null) {
            currentPath = currentMedia.getFileName();
            // Each new preview gets a fresh outgoing id "out_" plus the current milliseconds.
            currentMedia.setThumbnailUrl("out_" + System.currentTimeMillis());
        }

        // instantiate the edit text views for playback
        overlayView = new MMEditText(this);
        overlayView.setListener(new VisibilityCallback(this));
        // setBackground requires Jelly Bean (API 16); older devices use the deprecated
        // setBackgroundDrawable, and both remove the edit text's background.
        if (MessageUtils.isJellyBeanOrNewer()) {
            overlayView.setBackground(null);
        } else {
            overlayView.setBackgroundDrawable(null);
        }
        overlayView.setTextColor(getResources().getColor(R.color.white));
        overlayView.setTextSize(32f);
        overlayView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        overlayView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        overlayView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        overlayView.setEms(10);
        // The font name is stored as a view tag, so sendMessage can copy it into
        // ImageText.fontName.
        String firstFont = FONT_FILES[0];

        Typeface editTypeface = Typeface.createFromAsset(getAssets(), firstFont);
        overlayView.setTypeface(editTypeface, Typeface.NORMAL);
        overlayView.setTag(R.id.TAG_FONT_NAME_ID, firstFont);

        // Inserted at child index 6, which sets its drawing order among coverWrapper's children.
        coverWrapper.addView(overlayView, 6);

        // A forward or a reply bundle with recipients counts as a reply.
        isReply = fromForward;
        // A reply bundle whose recipient string is not empty also marks this as a reply.
        if (getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE") != null
                && !TextUtils.isEmpty(getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE")
                .getString("com.shellanoo.mm.EXTRA_RECIPIENTS"))) {
            isReply = true;
        }

        // A forward opens with the vertical animation and labels the left button as close;
        // onBackPressed uses the matching vertical exit.
        if (fromForward) {
            actionBarView.setLeftImageResource(R.drawable.mm_back);
            actionBarView.getIvLeft().setContentDescription(getString(R.string.speak_close));

            overridePendingTransition(R.anim.vertical_activity_open_enter,
                    R.anim.activity_open_exit);
        } else {
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }

        actionBarView.setLeftAction(new IdleResetBackClickListener(this));

        // Example: a stored "a,,b" splits into "a", "", "b", and the empty token is skipped,
        // giving {a, b}; a stored "" yields only an empty token and so an empty set.
        if (resumePlaylist) {
            recipients = new LinkedHashSet<>();
            String recipientList = AppPreferences.getStringPref("RECIPIENTS_LIST", "");
            String[] tokens = recipientList.split(",");
            for (int c = 0; c < tokens.length; c++) {
                if (!TextUtils.isEmpty(tokens[c])) {
                    recipients.add(tokens[c]);
                }
            }
            if (recipients.isEmpty()) {
                // A draft saved with no recipients was a reply or forward: they are picked next.
                recipients = null;
                isReply = true;
            }
            Gson gson = new Gson();
            // Saved media, when present, replaces the media taken from the intent.
            String mediaJson = AppPreferences.getStringPref("MEDIA_CREATE", (String) null);
            if (mediaJson != null) {
                currentMedia = gson.fromJson(mediaJson, Media.class);
            }
            draftRowId = AppPreferences.getLongPref("MESSAGE_DRAFT_ROW_ID", -1L);
        } else {
            // A new draft row is inserted for every non-resumed preview, and its id is kept for
            // updates, sending and cancelling.
            draftRowId = MessageUtils.insertMediaMessage(currentMedia);
            recipients = (LinkedHashSet<String>)
                    getIntent().getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS");

            // A forward does not start playing on its own.
            if (fromForward) {
                autoPlay = false;
            }
        }

        if (currentMedia != null) {
            // The original art is captured only on first creation, not when the activity is
            // recreated.
            if (savedInstanceState == null) {
                originalImagePath = currentMedia.getAlbumArt();
            }
            fillDefaultMediaInfo(currentMedia);
            // Album and title are copied into the thumbnail-path and local-path fields, because
            // fadeYoutubeIcon passes those two fields to the video search.
            currentMedia.setThumbnailPath(currentMedia.getAlbum());
            currentMedia.setLocalPath(currentMedia.getTitle());

            // A file is loaded as a single-entry list. With currentPath equal to that file,
            // advanceToNextSong matches position 0 and picks index 1 % 1 + 0 = 0, which is the
            // same file.
            if (currentMedia.getFileName() != null) {
                ArrayList<String> playlist = new ArrayList<String>();
                playlist.add(currentMedia.getFileName());
                currentMedia.setMediaList(playlist);
                advanceToNextSong(false);
            } else {
                // Without a local file, this starts a video search instead.
                togglePlayPause();
            }

        }

        Analytics.getInstance().trackScreen("Send - Single song");

        BusProvider.getBus().register(eventListener = new AudioTerminatedHandler(this));

    }

    /**
     * Unregisters the bus listener, cancels any upload task and cancels the requests tagged with
     * CLASS_NAME.
     */
    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(eventListener);

        isNetworkConnected();
        playNext();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the preloader is still visible and playback has not been prepared yet, playback is
        // stopped before leaving.
        if (playbackService != null && !playbackService.isPrepared()
                && preloaderImage.getVisibility() == View.VISIBLE) {
            playbackService.stopPlayback();
        }

        // Besides cancelling the upload task and requests, back also sends ACTION_CANCEL_MESSAGE
        // for the draft row before finishing.
        isNetworkConnected();
        playNext();
        updateLayoutSizes();
        finish();

        if (fromForward) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.vertical_activity_close_exit);
        } else {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    public void finish() {
        // A forward returns the playback service to its earlier state when the screen closes.
        if (playbackService != null && fromForward) {
            playbackService.restoreState();
        }
        super.finish();
    }

    /**
     * The text-bar subscriber is dropped while paused and registered again in onResume.
     */
    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(textBarSubscriber);

        super.onPause();
        UiUtils.hideKeyboard(this, overlayView);
    }

    @Override
    protected void onResume() {
        queueLoaded = true;
        super.onResume();
        // After a send has started, returning here does not start playback automatically.
        if (sendPending) {
            autoPlay = false;
        }
        // auto-resume the text bar if it was showing before
        if (playerOverlay != null && playerOverlay.getVisibility() == View.VISIBLE && getWindow() != null) {
            // The keyboard and a visible soft-input state come back only when the text bar was
            // showing.
            UiUtils.showKeyboard(this, playerOverlay);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        BusProvider.getBus().register(textBarSubscriber = new TextBarEventHandler(this));

        if (playerOverlay != null && playerOverlay.getVisibility() == View.VISIBLE) {
            // ApplyTextBarRunnable runs 350 ms later, and only when the bar is visible.
            new Handler().postDelayed(new ApplyTextBarRunnable(this), 350L);
        }
    }

    /**
     * The original image path is saved only when it is not blank.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (StringUtils.isNotBlank(originalImagePath)) {
            outState.putString("original_image_path", originalImagePath);
        }
    }

    @Override
    protected void resumeFromService() {
        super.resumeFromService();

        // The held song list is reloaded unless the playlist has changed since.
        if (mediaList != null && !playlistChanged) {
            loadPlaylist(mediaList);
        }
    }

    /**
     * Sends the message to the chosen recipients, or opens the contacts screen for a reply.
     */
    final void sendMessage() {
        ImageText text = null;
        // The -1 default means there is no original message, so the contacts intent carries null
        // instead.
        Long originalRowId = getIntent().getLongExtra("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", -1L);
        if (originalRowId.longValue() == -1L) {
            originalRowId = null;
        }
        // Playback is paused and then stopped before anything is sent.
        if (playbackService != null) {
            playbackService.pausePlayback();
            playbackService.stopPlayback();
        }
        sendPending = true;
        sendClicked = true;
        boolean hasText = overlayView != null ? StringUtils.isNotBlank(overlayView.getText()) : false;
        if (currentMedia != null) {
            if (hasText) {
                // The overlay's margins give the text position. The text box is a square with the
                // cover's width, so a 1080 px wide cover gives width = height = 1080. The current
                // art is kept as imagePath, and the new custom path becomes the media's album art.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                String customImagePath = ImageStorage.getImagePath("mm_custom_mrid_" + System.currentTimeMillis()
                        + ".jpg");
                text = new ImageText();
                text.width = text.height = coverImage.getWidth();
                text.textSize = overlayView.getTextSize();
                text.left = layoutParams.leftMargin;
                text.top = layoutParams.topMargin;
                text.text = overlayView.getText().toString();
                text.textColor = overlayView.getCurrentTextColor();
                text.imagePath = currentMedia.getAlbumArt();
                text.fontName = (String) overlayView.getTag(R.id.TAG_FONT_NAME_ID);
                text.customImagePath = customImagePath;
                currentMedia.setAlbumArt(customImagePath);
            }
            currentMedia.setArtist(MessageUtils.normalizeWhitespace(currentMedia.getArtist()));
            currentMedia.setTitle(MessageUtils.normalizeWhitespace(currentMedia.getTitle()));
        } else {
            text = null;
        }
        // With recipients, the message is sent at once. A reply without recipients first asks for
        // READ_CONTACTS if needed, or else opens ContactsActivity. If neither holds, only playback
        // is stopped and the send is marked pending.
        if (recipients != null) {
            MessageUtils.sendMediaMessage(this, recipients, text, currentMedia, draftRowId, new CreateErrorListener(this));
        } else if (isReply) {
            if (shouldRequestReadContacts()) {
                requestPermissionsIfNeeded(getMissingPermissions(new String[]{"android.permission.READ_CONTACTS"}));
            } else {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", false)
                        .putExtra("com.shellanoo.mm.EXTRA_FROM_REPLY", true)
                        .putExtra("com.shellanoo.mm.EXTRA_IS_INCOMING",
                                getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", false))
                        .putExtra("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", originalRowId)
                        .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", draftRowId)
                        .putExtra("com.shellanoo.mm.EXTRA_IMAGE_TEXT", text)
                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA", currentMedia);
                // When the reply bundle has recipients, its recipients and original row id
                // overwrite the values put above.
                Bundle replyBundle = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");
                if (replyBundle != null
                        && !TextUtils.isEmpty(replyBundle.getString("com.shellanoo.mm.EXTRA_RECIPIENTS"))) {
                    intent.putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS",
                            replyBundle.getString("com.shellanoo.mm.EXTRA_RECIPIENTS"));
                    intent.putExtra("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID",
                            replyBundle.getLong("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID"));
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Sends ACTION_CANCEL_MESSAGE for the draft, but only when a row id greater than -1 exists.
     */
    private void updateLayoutSizes() {
        if (draftRowId != null && draftRowId > -1L) {
            startService(new Intent(this, UploadService.class)
                    .setAction("com.shellanoo.mm.ACTION_CANCEL_MESSAGE")
                    .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", draftRowId));
        }
    }

    /**
     * Cancels the upload task with interruption allowed and drops the reference, so a second call
     * does nothing.
     */
    private void isNetworkConnected() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * Marks the media as downloaded and queues a video search using the album (thumbnail path),
     * title (local path) and outgoing id; updateSong is carried by the response listener.
     */
    private void fadeYoutubeIcon(boolean updateSong) {
        currentMedia.setDownloaded(true);
        requestQueue.add(SearchRequest.createSearchVideo(
                currentMedia.getThumbnailPath(),
                currentMedia.getLocalPath(),
                currentMedia.getThumbnailUrl(),
                new ResultsResponseListener(this, updateSong),
                new ResultsErrorListener(this)
        ));
    }

    /**
     * Ends the loading state once the video search has answered.
     */
    final void showLoading(boolean loading) {
        if (loading) {
            showPreloader();
        } else {
            hidePreloader();
        }
    }

    /**
     * A failed video search leaves nothing to play: the song-deleted or no-internet dialog closes
     * the screen.
     */
    final void onResultsError() {
        showLoading(false);
        playPrevious();
    }

    /**
     * Drops every pending request tagged with CLASS_NAME, so search callbacks stop arriving after
     * the screen leaves.
     */
    private void playNext() {
        MMApplication.getRequestQueue().cancelAll(CLASS_NAME);
    }

    /**
     * The dialog is not cancelable. If the device reports a connected network, the song-deleted
     * message is shown; with no active network, the no-internet dialog is shown instead.
     */
    final void playPrevious() {
        if (songDeletedShown) {
            return;
        }

        resetIdleTimer();
        songDeletedShown = true;

        NetworkInfo activeNetworkInfo = ((ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (connected) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.song_deleted_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new FinishDialogClickListener(this))
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.no_internet_dialog_title)
                    .setMessage(R.string.no_internet_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new FinishOnClickListener(this))
                    .show();
        }
    }

    /**
     * Starts the video search with updateSong false.
     */
    private void togglePlayPause() {
        fadeYoutubeIcon(false);
    }

    // used when we move on to the next song in this playlist.
    final void advanceToNextSong(boolean updateSong) {
        // With updateSong set and media that is not a YouTube item, a new search replaces the list
        // step.
        if (updateSong && !currentMedia.isYoutube()) {
            // request a new media search if not already loaded
            fadeYoutubeIcon(true);
        } else {
            ArrayList<String> queueOverride = currentMedia.getMediaList();

            // With an empty list, tips are cleared while idle. YouTube media gets a blocking
            // song-deleted dialog, and other media starts a search.
            if (queueOverride == null || queueOverride.size() == 0) {
                if (isIdle()) {
                    TipDialogQueue.getInstance().clearTips();
                }
                if (currentMedia.isYoutube()) {
                    resetIdleTimer();
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(R.string.song_deleted_dialog_body)
                            .setPositiveButton(
                                    R.string.button_ok_button,
                                    new FinishDialogListener(this)
                            )
                            .show();
                } else {
                    togglePlayPause();
                }
                return;
            }

            String nextPath = null;

            // With nothing loaded yet, the first entry is played.
            if (this.currentPath == null) {
                nextPath = queueOverride.get(0);
            } else if (playlistPath != null) {
                for (int pathPos = 0; pathPos < queueOverride.size(); pathPos++) {
                    if (queueOverride.get(pathPos).equals(currentMedia.getFileName())) {
                        // Window mode: for c = 1..4 it takes entries (c + pathPos) % size, then
                        // appends currentPath. With size 3 and pathPos 1, this gives entries 2, 0,
                        // 1, 2, then the current path.
                        if (playlistMode == 1) {
                            ArrayList<String> updatedQueue = new ArrayList<String>();
                            for (int c = 1; c < 5; c++) {
                                updatedQueue.add(queueOverride.get((c % 5 + pathPos) % queueOverride.size()));
                            }
                            updatedQueue.add(this.currentPath);
                            nextPath = updatedQueue.get(0);
                            currentMedia.setMediaList(updatedQueue);
                        } else {
                            // Otherwise the first entry moves to the end, and the new head is
                            // played.
                            queueOverride.add(queueOverride.remove(0));
                            nextPath = queueOverride.get(0);
                            currentMedia.setMediaList(queueOverride);
                        }
                        break;
                    }
                }
            } else {
                for (int pathPos = 0; pathPos < queueOverride.size(); pathPos++) {
                    if (queueOverride.get(pathPos).equals(this.currentPath)) {
                        // Picks the entry after the match; for a one-entry list 1 % 1 = 0, so the
                        // same path is chosen again.
                        nextPath = queueOverride.get(1 % queueOverride.size() + pathPos);
                        break;
                    }
                }
            }
            // When no path matched, the media and the player stay as they were.
            if (nextPath != null) {
                this.currentPath = nextPath;
                // update the path in the media
                currentMedia.setFileName(currentPath);

                // keep the previous id and give the media a new outgoing one
                currentMedia.setOriginalMrid(currentMedia.getThumbnailUrl());
                currentMedia.setThumbnailUrl("out_" + System.currentTimeMillis());

                // The send button is shown again once a song is ready.
                if (actionBarView.getIvRight().getVisibility() == View.GONE) {
                    actionBarView.getIvRight().setVisibility(View.VISIBLE);
                }

                // add to player
                this.mediaList = new ArrayList<>();
                this.mediaList.add(currentMedia);

                if (playbackService != null) {
                    // The new one-element list is loaded for YouTube media, or when the playlist
                    // has not changed, and only while the service is bound.
                    if (currentMedia.isYoutube() || !playlistChanged) {
                        loadPlaylist(this.mediaList);
                    }
                }

            }
        }
    }
}
