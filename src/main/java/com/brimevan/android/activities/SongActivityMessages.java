/*
 * A message-mode song player. It plays the song attached to a message and offers love, reply and
 * add-to-playlist controls. On each track change it copies the message's fields (incoming, type,
 * id, love state, feedback) into activity state, persists them to preferences and updates the love
 * button and feedback text. The reply button shows a context menu, tagged with replyMenuTag, whose
 * items lead to replying with a song, writing a comment sent through requestQueue, or forwarding
 * through ContactsActivity. The media in use while forwarding or replying is kept in
 * transitoryMedia, which survives recreation. Love toggling sends a LOVE feedback request for
 * incoming song messages and records the state through DBIntentService.
 */
package com.brimevan.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.data.MessageStateChangedEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NowPlayingState;
import com.brimevan.android.libraries.TransferStatus;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.MessageInfo;
import com.brimevan.android.models.Tip;
import com.brimevan.android.request.MessageFeedbackRequest;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.shellanoo.mm.R;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public class SongActivityMessages extends SongPlayerActivity {

    /**
     * This value is stored as the root view's context-menu tag. onCreateContextMenu and
     * onContextItemSelected compare the tag against it to tell the reply menu apart from
     * contextMenuTag, whose items go to handleRepeatMenu.
     */
    private static final Integer replyMenuTag = 3;
    private Animation tipAnimation;
    /**
     * Decides whether the reply menu includes the comment option. It comes from the intent and is
     * then replaced with messageInfo.isRead on each track change.
     */
    private boolean incoming;
    /**
     * Set from the intent in onViewsBound (default -1) and from messageInfo.threadId on each track
     * change. It identifies the message for feedback requests and love-state updates.
     */
    private Long messageId;
    int messageType;
    ImageView loveIcon;
    /**
     * Holds a TransferStatus value: RUNNING shows the active love icon, while IDLE and DONE show
     * the inactive one.
     */
    int loveState;
    private String feedback;
    InputFilter inputFilter = new NoWhitespaceFilter(this);
    /**
     * True while a comment send is in progress; isNetworkConnected resets it when the body is
     * blank or there is no connection.
     */
    boolean sending = false;

    private HashSet deletedMediaIds;
    /**
     * The media captured when forwarding or replying starts, so the forward result can still be
     * sent after a track change or after the activity is recreated.
     */
    private Media transitoryMedia;
    private View playPauseView;
    /**
     * Makes sure MessageTextWatcher is attached only once, even though the comment editor can be
     * opened many times.
     */
    private boolean textWatcherAdded;

    /* region: show reply options menu */
    final void showReplyOptions() {
        // The tag is set before the menu opens, because both menu callbacks read it to decide
        // which items to build and handle.
        rootView.setTag(R.id.TAG_CONTEXT_MENU_ID, replyMenuTag);
        // The root view is registered only for as long as showContextMenu runs, so a long press on
        // it at other times opens no menu.
        registerForContextMenu(rootView);

        rootView.showContextMenu();

        unregisterForContextMenu(rootView);
    }
    /* endregion */

    /* region: forward current media to contacts */
    private void togglePlayPause() {
        // Forwarding: logs analytics, keeps the current track looping and loading, and opens
        // ContactsActivity with request code 1, which onActivityResult matches.
        if (playbackService != null) {
            Analytics.getInstance().trackEventWithLabel("Send Message", "Start", "Forward");
            final Bundle params = new Bundle();
            params.putString("CREATE_FROM", "Forward");
            Analytics.getInstance().logFacebookEvent("StartCreateProcess", params);
            playbackService.setLoopCurrent(true);
            playbackService.setLoading(true);

            // The media is captured now, so the result handler forwards this track even if
            // playback has moved on.
            transitoryMedia = playbackService.getCurrentMedia();
            startActivityForResult(new Intent(this, ContactsActivity.class)
                    .putExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", true), 1);

            overridePendingTransition(R.anim.vertical_activity_open_enter, R.anim.activity_open_exit);
        }
    }
    /* region: reply with a song */
    private void updateAttributionBox() {
        if (playbackService != null) {
            Analytics.getInstance().trackEventWithLabel("Send Message", "Start", "Reply");
            final Bundle params = new Bundle();
            params.putString("CREATE_FROM", "Reply");
            Analytics.getInstance().logFacebookEvent("StartCreateProcess", params);
            playbackService.setLoopCurrent(true);
            // The loading state is set only when nothing is playing; the pause action is then sent
            // to the foreground service.
            playbackService.setLoading(!playbackService.isAnyPlaying());
            startService(new Intent(this, MusicAudioServiceForground.class)
                    .setAction("com.shellanoo.mm.ACTION_PAUSE")
            );
            transitoryMedia = playbackService.getCurrentMedia();

                final Bundle bundle = new Bundle();
                bundle.putBoolean("com.shellanoo.mm.EXTRA_FROM_REPLY", true);
                // When the intent has no EXTRA_IS_INCOMING, messageInfo.isRead is used instead, so
                // transitoryMedia must carry a messageInfo.
                bundle.putBoolean("com.shellanoo.mm.EXTRA_IS_INCOMING", getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", transitoryMedia.messageInfo.isRead));
                bundle.putString("com.shellanoo.mm.EXTRA_RECIPIENTS", getIntent().getStringExtra("com.shellanoo.mm.EXTRA_RECIPIENTS"));
                // The message timestamp is passed as the original row id, the same value that
                // onTrackChanged uses as the row id for database updates.
                bundle.putLong("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", transitoryMedia.messageInfo.timestamp);

                final Intent trimIntent = new Intent(this, SelectMusicActivity.class)
                        .putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", bundle);

                startActivity(trimIntent);
                // This screen closes, so SelectMusicActivity takes its place for the
                // reply-with-song flow.
                finish();

        }
    }
    /* endregion */

    /* region: show reply comment editor */
    private void updateLayoutSizes() {
        // Opens the comment editor. Nothing happens unless both commentEdit and feedbackText are
        // bound.
        if (commentEdit != null && feedbackText != null) {

            commentEdit.clearAnimation();
            commentEdit.setVisibility(View.VISIBLE);
            commentEdit.bringToFront();

            UiUtils.showKeyboard(this, commentEdit);

            // Any visible feedback text is hidden so it does not show under the editor.
            if (feedbackText.getVisibility() == View.VISIBLE) {
                feedbackText.clearAnimation();
                feedbackText.setVisibility(View.GONE);
            }

            // The screen is locked to portrait while the editor is open, and the left action bar
            // button is changed to hide the keyboard.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            actionBarView.setLeftAction(new HideKeyboardClickListener(this));
            commentEdit.setText("");


            // The typeface is loaded from assets again each time the editor opens.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            commentEdit.setTypeface(typeface, Typeface.NORMAL);
            commentEdit.setGravity(Gravity.CENTER);
            commentEdit.setCursorVisible(true);

            // keyboard
            final InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED is used here in addition to UiUtils.showKeyboard above.
            inputManager.toggleSoftInputFromWindow(commentEdit.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);

            commentEdit.requestFocus();

            if (!textWatcherAdded) {
                commentEdit.addTextChangedListener(new MessageTextWatcher(this));
                textWatcherAdded = true;
            }
            // Setting an editor action listener replaces the previous one, so unlike the text
            // watcher it needs no guard against adding it twice.
            commentEdit.setOnEditorActionListener(new EditorActionListener(this));
        }
    }
    /* endregion */

    /* region: send reply comment */
    final void isNetworkConnected() {
        // Sends the comment. sending stays true only while a request is queued, and messageId must
        // be non-null because it is unboxed.
        sending = true;
        if (MessageUtils.checkInternetConnection(this)) {
            // The body is trimmed first, so a body of only spaces counts as blank; the comment
            // editor is then shown again and nothing is sent.
            String body = commentEdit.getText().toString().trim();
            if (StringUtils.isNotBlank(body)) {
                requestQueue.add(MessageFeedbackRequest.sendFeedback(
                        messageId.longValue(),
                        MessageType.COMMENT.intValue(),
                        body,
                        new MessageSentListener(this, body),
                        new JoinErrorListener(this)
                ));
            } else {
                showCommentMode(true);
                sending = false;
            }
        } else {
            sending = false;
        }
    }
    /* endregion */
    /* region: love message */
    final void playNext() {
        // Toggles love. From RUNNING it goes to DONE with the inactive icon. From IDLE or DONE it
        // goes to RUNNING with the active icon.
        final int previousLoveState = loveState;
        if (previousLoveState == TransferStatus.RUNNING.intValue()) {
            loveState = TransferStatus.DONE;
            loveIcon.setBackgroundResource(R.drawable.tab_love);
        } else {
            loveIcon.setBackgroundResource(R.drawable.tab_love_active);
            loveState = TransferStatus.RUNNING;
            feedbackTipsImage.setImageDrawable( getResources().getDrawable(R.drawable.love_tipssy) );
            // A LOVE request is sent only on the first love (from IDLE) of an incoming song
            // message. Relove from DONE, or love on a non-incoming message, only plays the tip
            // animation.
            if (previousLoveState == TransferStatus.IDLE.intValue() && messageType==MessageType.SONG.intValue() && getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", false)) {
                if (MessageUtils.checkInternetConnection(this)) {
                    requestQueue.add(MessageFeedbackRequest.sendFeedback(
                            messageId.longValue(),
                            MessageType.LOVE.intValue(),
                            null,
                            new LoveResponseListener(this),
                            new LoveErrorListener(this)
                    ));
                } else {
                    // With no connection the change is undone, so IDLE is what gets stored below.
                    loveState = TransferStatus.IDLE;
                    loveIcon.setBackgroundResource(R.drawable.tab_love);
                }
            } else {
                playPrevious();
            }
        }

        // The resulting state is always written to the database, including the undone IDLE case.
        startService(new Intent(this, DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_UPDATE_LOVE_STATE")
                        .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                        .putExtra("com.shellanoo.mm.EXTRA_LOVE_STATE", loveState));

        if (currentMedia != null && currentMedia.messageInfo != null) {
            // The state is also copied into messageInfo.errorCode, which onTrackChanged reads back
            // as loveState, so returning to this track shows the same icon.
            currentMedia.messageInfo.errorCode = loveState;
        }
    }
    /* endregion */
    /* region: show love tip animation */
    final void playPrevious() {
        // A new fade animation is loaded for each display, and its listener is attached to handle
        // the end of the fade.
        tipAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out_tipssy);
        feedbackTipsImage.bringToFront();
        feedbackTipsImage.setAnimation(tipAnimation);
        feedbackTipsImage.setVisibility(View.VISIBLE);
        tipAnimation.setAnimationListener(new FadeOutAnimationListener(this));
    }

    /**
     * The love tip has faded out and is hidden; its finished animation is dropped from it.
     */
    final void onFadeOutComplete() {
        feedbackTipsImage.clearAnimation();
    }
    /* endregion */

    /* region: refresh persistent playback data */
    @Override
    protected void refreshPlayback() {
        // store preferences
        AppPreferences.getPrefs()
                .edit()
                .putInt("NOW_PLAYING_STATE", NowPlayingState.MESSAGES)
                .putInt("NOW_PLAYING_MESSAGE_TYPE", messageType)
                .putBoolean("NOW_PLAYING_IS_YOUTUBE", showVideo)
                .putBoolean("NOW_PLAYING_INCOMING", incoming)
                .putLong("NOW_PLAYING_MESSAGE_ID", messageId)
                .putInt("NOW_PLAYING_LOVE_STATE", loveState)
                .putString("NOW_PLAYING_FEEDBACK", feedback)
                .putString("NOW_PLAYING_RECIPIENTS", getIntent().getStringExtra("com.shellanoo.mm.EXTRA_RECIPIENTS"))
                .commit();
    }
    /* endregion */

    /* region: on track changed listener */
    @Override
    protected void onTrackChanged(final MediaQueueEvent mediaQueueEvent) {
        super.onTrackChanged(mediaQueueEvent);

        // Tracks without messageInfo leave all the message state and controls as they were.
        final MessageInfo messageInfo = mediaQueueEvent.media.messageInfo;

        if (messageInfo != null) {
            // The message fields map as follows: isRead to incoming, direction to messageType,
            // body to feedback, errorCode to loveState and threadId to messageId. They are
            // persisted at once, even for tracks that will be skipped.
            incoming = messageInfo.isRead;
            messageType = messageInfo.direction;
            feedback = messageInfo.body;
            loveState = messageInfo.errorCode;
            messageId = messageInfo.threadId;

            refreshPlayback();
            // Unplayable messages are skipped in the direction the queue was moving: next when
            // moving forward, previous when moving back.
            if (messageInfo.direction.equals(MessageType.UNPLAYABLE)) {
                if (mediaQueueEvent.forward) {
                    playbackService.skipNext(true);
                } else {
                    playbackService.skipPrevious(true);
                }
            } else {
                // An incoming message still in the RECEIVED state is marked READ, with the time it
                // was opened in epoch seconds; then media is created from it, using the timestamp
                // as the row id in both calls.
                if (messageInfo.isRead && messageInfo.state.equals(MessageState.RECEIVED)) {
                    startService(new Intent(this, DBIntentService.class)
                            .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", messageInfo.timestamp)
                            .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.READ)
                            .putExtra("com.shellanoo.mm.EXTRA_OPENED_AT", System.currentTimeMillis() / 1000L)
                            .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true)
                    );
                    startService(new Intent(this, DBIntentService.class)
                            .setAction("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_MESSAGE")
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", messageInfo.timestamp));
                }
                // The love button is shown and active only for incoming song messages, and its
                // icon reflects the loveState taken from this track.
                if (messageInfo.isRead && messageInfo.direction==MessageType.SONG) {
                    controlsWrapper.findViewById(R.id.btn_love).setVisibility(View.VISIBLE);
                    controlsWrapper.findViewById(R.id.btn_love).setOnClickListener(new MessageSendClickListener(this));
                    loveIcon.setBackgroundResource(loveState == TransferStatus.RUNNING.intValue() ? R.drawable.tab_love_active : R.drawable.tab_love);
                } else {
                    controlsWrapper.findViewById(R.id.btn_love).setVisibility(View.INVISIBLE);
                    controlsWrapper.findViewById(R.id.btn_love).setOnClickListener(null);
                }
                // The feedback text is shown only when the body has visible characters.
                if (StringUtils.isNotBlank(messageInfo.body)) {
                    feedbackText.setText(messageInfo.body);
                    feedbackText.setVisibility(View.VISIBLE);
                } else {
                    feedbackText.setVisibility(View.GONE);
                }
            }
        }
    }
    /* endregion */

    /* region: on cropped image listener */
    @Override
    protected void onCroppedImage(final String path, final boolean isNew) {
    }
    /* endregion */

    @Override
    protected void ensureModelData(Tip... tips) {
        // The tips passed in are ignored; these three, anchored to the add-to-playlist, love and
        // reply buttons, go to the base class. controlsWrapper must already be inflated.
        Tip addToPlaylistTip = Tip.INBOX_ADD_TO_PLAYLIST;

        addToPlaylistTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_add_to_playlist));
        addToPlaylistTip.setAnchorId(Gravity.BOTTOM);
        addToPlaylistTip.setPosition(Gravity.LEFT);


        Tip loveMessageTip = Tip.INBOX_LOVE_IT;

        loveMessageTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_love));
        loveMessageTip.setAnchorId(Gravity.BOTTOM);
        loveMessageTip.setPosition(Gravity.CENTER);


        Tip shareFeedbackTip = Tip.INBOX_SHARE;

        shareFeedbackTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_reply));
        shareFeedbackTip.setAnchorId(Gravity.BOTTOM);
        shareFeedbackTip.setPosition(Gravity.RIGHT);

        super.ensureModelData(addToPlaylistTip, loveMessageTip, shareFeedbackTip);
    }

    @Override
    protected void resumeFromService() {
        super.resumeFromService();

        if (playbackService != null) {
            // Pending media is applied before the repeat icon is redrawn, and only when the
            // service is bound.
            playbackService.applyPendingMedia();
        }

        updateRepeatIcon();
    }
    /* region: on views bound hook */
    @Override
    protected void onViewsBound() {
        super.onViewsBound();

        incoming = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", false);
        // buttons and backgrounds
        primaryEdit.setVisibility(View.GONE);
        // The edit controls are hidden, because message mode does not edit the media.
        secondaryEdit.setVisibility(View.GONE);

        // bind layout overlay
        tabsStub.setLayoutResource(R.layout.view_tabs_for_messages);
        controlsWrapper = (ViewGroup) tabsStub.inflate();

        // The reply button leads to the reply options menu.
        controlsWrapper.findViewById(R.id.btn_reply).setOnClickListener(new MessageOptionsClickListener(this));
        ViewUtils.addLayoutListener(controlsWrapper, new IncomingLayoutListener(this));



        // When the extras are missing, messageType defaults to SONG and messageId to -1.
        messageType = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_MESSAGE_TYPE", MessageType.SONG);
        messageId = getIntent().getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);

        // Here the love button's visibility is set from the launch intent; onTrackChanged sets it
        // again from each track's messageInfo.
        if(messageType==MessageType.SONG.intValue()
                && getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", false)) {
            controlsWrapper.findViewById(R.id.btn_love).setVisibility(View.VISIBLE);
            controlsWrapper.findViewById(R.id.btn_love).setOnClickListener(new ComposeSendClickListener(this));
        }

        controlsWrapper.findViewById(R.id.btn_add_to_playlist).setOnClickListener(new MessageShareClickListener(this));

        // bind bottom overlay
        bottomWrapper = (ViewGroup) playBarStub.inflate();
        playPauseView = bottomWrapper.findViewById(R.id.play_pause);
    }
    /* endregion */

    @Override
    public void onRefresh() {
        // A refresh only posts a MessageStateChangedEvent on the bus.
        reloadMessages();
    }

    /**
     * Asks the inbox to load the messages again.
     */
    private void reloadMessages() {
        BusProvider.getBus().post(new MessageStateChangedEvent());
    }
    /* region: on activity result callback */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only request code 1 with captured media is handled; a cancelled result sends nothing.
        // Unlike the library screen, this override does not call super.
        if (requestCode == 1 && transitoryMedia != null) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(this, DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_FORWARD_MESSAGE")
                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA", transitoryMedia)
                        .putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", intent.getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS")));
                // After the forward is queued, the user is taken to the messages library.
                MessageUtils.openMessagesLibrary(this);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu tag set before opening decides whether this selection belongs to the repeat
        // menu or the reply menu.
        final Integer tagId = (Integer) rootView.getTag(R.id.TAG_CONTEXT_MENU_ID);

        if (contextMenuTag.equals(tagId)) {
            handleRepeatMenu(menuItem);
        } else if (replyMenuTag.equals(tagId)) {
            // Reply items are matched by comparing their titles with the string resources added in
            // onCreateContextMenu; Cancel matches none of them and does nothing.
            if (getString(R.string.reply_song).equals(menuItem.getTitle())) {
                updateAttributionBox();
            } else if (getString(R.string.reply_comment).equals(menuItem.getTitle())) {
                updateLayoutSizes();
            } else if (getString(R.string.button_forward_button).equals(menuItem.getTitle())) {
                // When READ_CONTACTS is still needed, this selection only requests the permission
                // and does not forward.
                if(shouldRequestReadContacts()) {
                    requestPermissionsIfNeeded(getMissingPermissions(new String[]{Manifest.permission.READ_CONTACTS}));
                } else {
                    togglePlayPause();
                }
            }
        }
        // Every selection is reported as handled.
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        if (playbackService != null) {
            // Turns off looping when the menu closes, undoing onCreateContextMenu, provided the
            // service is bound.
            playbackService.setLoopCurrent(false);
        }

    }

    /* region: on create lifecycle hook */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An event is posted on creation so the inbox reloads its messages.
        BusProvider.getBus().post(new MessageStateChangedEvent());

        // create / restore state
        if (savedInstanceState == null) {
            deletedMediaIds = new HashSet();
        } else {
            deletedMediaIds = (HashSet)
                    savedInstanceState.getSerializable("deleted_media_ids");
            // TRANS_MEDIA is present only if onSaveInstanceState had media to save.
            if (savedInstanceState.containsKey("TRANS_MEDIA")) {
                transitoryMedia = savedInstanceState.getParcelable("TRANS_MEDIA");
            }
        }

        loveIcon = ((ImageView) findViewById(R.id.iv_love));
        // When the extras are missing, the love state defaults to IDLE and the type to SONG; only
        // RUNNING changes the icon at start-up.
        loveState = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_LOVE_STATE", TransferStatus.IDLE);
        messageType = getIntent().getIntExtra("com.shellanoo.mm.EXTRA_MESSAGE_TYPE", MessageType.SONG);
        if (loveState == TransferStatus.RUNNING.intValue()) {
            loveIcon.setBackgroundResource(R.drawable.tab_love_active);
        }
        feedback = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_FEEDBACK");

        // The feedback text is shown only for a non-blank feedback extra.
        if (StringUtils.isNotBlank(feedback)) {
            feedbackText.setVisibility(View.VISIBLE);
            feedbackText.setText(feedback);
        }

    }
    /* endregion */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Looping is set while the menu is open, which needs playbackService to be bound.
        playbackService.setLoopCurrent(true);

        final Integer tagId = (Integer) rootView.getTag(R.id.TAG_CONTEXT_MENU_ID);

        // The reply menu always has reply-with-song, forward and cancel; the comment option is
        // added only for incoming messages.
        if (replyMenuTag.equals(tagId)) {
            menu.add(R.string.reply_song);

            if (incoming) {
                menu.add(R.string.reply_comment);
            }

            menu.add(R.string.button_forward_button);
            menu.add(R.string.button_cancel_button);
        }
    }

    /* region: on save instance state hook */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("deleted_media_ids", deletedMediaIds);
        // TRANS_MEDIA is written only when there is media, which matches the containsKey check in
        // onCreate.
        if (transitoryMedia != null) {
            outState.putParcelable("TRANS_MEDIA", transitoryMedia);
        }
    }
    /* endregion */

    @Override
    protected View getPlayPauseView() {
        return playPauseView;
    }


    @Override
    protected ImageView getLeftButton() {
        return leftButton;
    }

    /**
     * The previous and next buttons are looked up in bottomWrapper on each call, so the play bar
     * must already be inflated.
     */
    @Override
    protected ImageView getPrevButton() { return (ImageView) bottomWrapper.findViewById(R.id.prev); }

    @Override
    protected ImageView getNextButton() {
        return (ImageView) bottomWrapper.findViewById(R.id.next);
    }
}
