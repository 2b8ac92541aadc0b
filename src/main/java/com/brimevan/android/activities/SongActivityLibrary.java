/*
 * A library-mode song player screen built on CoverImageActivity. It inflates the library tab bar
 * and play bar, attaches listener objects to their buttons, and hands the play-bar views to the
 * base class through the getter overrides. When playback is prepared, or a cropped cover image
 * arrives, the media's values are sent to DBIntentService for a database update. A successful
 * result for request code 2 is held in pendingIntent until the playback service is bound; then the
 * current media is forwarded through DBIntentService and the messages library opens.
 * deletedMediaIds and currentMedia are carried across recreation in the instance-state bundle.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NowPlayingState;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.Tip;
import com.brimevan.android.services.DBIntentService;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashSet;

public class SongActivityLibrary extends CoverImageActivity {

    /**
     * Looked up from the inflated play bar in onViewsBound and returned by getPlayPauseView, so it
     * stays null until that hook has run.
     */
    private View playPauseView;
    /**
     * Written to and read back from the instance-state bundle under "deleted_media_ids".
     */
    private HashSet deletedMediaIds;
    /**
     * A non-null value means a forward is waiting for the playback service; cancelPendingRequests
     * clears it once the request is sent.
     */
    private Intent pendingIntent;
    /**
     * When this is null, refreshPlayback stores -200 under NOW_PLAYING_PLAYLIST.
     */
    private Integer playlistId2;


    /* region: get selected contact objects, create message, clean up and goto messages */
    private void cancelPendingRequests() {
        // Both playbackService and pendingIntent are dereferenced here, and each caller checks one
        // of them: onActivityResult checks that the service is bound, and resumeFromService checks
        // that an intent is pending.
        Media currentMedia = playbackService.getCurrentMedia();

        // The recipients are copied unchanged from the stored result intent, so the service
        // receives whatever serializable value that result carried.
        startService(new Intent(this, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_FORWARD_MESSAGE")
                .putExtra("com.shellanoo.mm.EXTRA_MEDIA", currentMedia)
                .putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", pendingIntent.getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS")));

        // clean up
        pendingIntent = null;

        // Because pendingIntent is cleared just above, a later resumeFromService does not send the
        // same forward a second time.
        MessageUtils.openMessagesLibrary(this);
    }
    /* region: update media values in the database */
    private void updateMediaValues(final Long id, final Media media,
            final boolean sendArtistChanged) {

        // A null or negative id sends nothing; for example, an id of -1 skips the service call.
        if (id != null && id > -1) {
            // sendArtistChanged is passed through to the service as a flag. onPlaybackPrepared
            // sets it to true, and the cover-crop path sets it to false.
            startService(new Intent(this, DBIntentService.class)
                            .setAction("com.shellanoo.mm.ACTION_UPDATE_MEDIA_VALUES")
                            .putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", id)
                            .putExtra("com.shellanoo.mm.EXTRA_VALUES", buildMediaValues(media, true))
                            .putExtra("com.shellanoo.mm.EXTRA_SEND_ARTIST_CHANGED_EVENT", sendArtistChanged)
            );
        }
    }
    /* endregion */

    /* region: on playback prepared hook */
    @Override
    protected void onPlaybackPrepared() {
        super.onPlaybackPrepared();
        // The media comes from the TAG_MEDIA tag on primaryEdit; if no tag is set, no update is
        // sent.
        final Media existingMedia = (Media) primaryEdit.getTag(R.id.TAG_MEDIA);

        if (existingMedia != null) {
            updateMediaValues(existingMedia.getId(), existingMedia, true);
        }

    }
    /* endregion */
    /* region: refresh persistent playback data */
    @Override
    protected void refreshPlayback() {
        // store preferences
        AppPreferences.getPrefs()
                .edit()
                .putInt("NOW_PLAYING_STATE", NowPlayingState.LIBRARY)
                .putBoolean("NOW_PLAYING_IS_YOUTUBE", showVideo)
                .putInt("NOW_PLAYING_PLAYLIST", playlistId2 != null ? playlistId2 : -200)
                .commit();
    }
    /* endregion */

    /* region: on track changed listener */
    @Override
    protected void onTrackChanged(final MediaQueueEvent mediaQueueEvent) {
        super.onTrackChanged(mediaQueueEvent);

        // Calling this after the base handling refreshes the "index of size" title for the new
        // track.
        onPlaybackStarted();
    }
    /* endregion */

    /* region: on cropped image listener */
    @Override
    protected void onCroppedImage(final String path, final boolean isNew) {
        // update the current media's album art
        currentMedia.setAlbumArt(path);

        // The cropped file is shown at once; if it fails to load, default_cover appears in its
        // place.
        Picasso.with(this)
                .load(new File(path))
                .error(R.drawable.default_cover)
                .fit().centerCrop()
                .into(coverImage, createCoverCallback());

        // currentMedia must already be set when a crop arrives, because it is dereferenced both
        // here and above.
        updateMediaValues(currentMedia.getId(), currentMedia, false);
    }
    /* endregion */

    @Override
    protected void ensureModelData(Tip... tips) {
        // The tips passed in are ignored. This method configures the two Tip objects named by
        // these constants and sends only those to the base class.
        Tip addToPlaylistTip = Tip.CREATE_ADD_TO_PLAYLIST;

        // The anchor views are looked up in controlsWrapper, so this depends on onViewsBound
        // having inflated the tab bar first.
        addToPlaylistTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_add_to_playlist));
        addToPlaylistTip.setAnchorId(Gravity.BOTTOM);
        addToPlaylistTip.setPosition(Gravity.LEFT);


        Tip sendNowTip = Tip.CREATE_SEND_IT;

        sendNowTip.setAnchorView(controlsWrapper.findViewById(R.id.btn_send));
        sendNowTip.setAnchorId(Gravity.BOTTOM);
        sendNowTip.setPosition(Gravity.RIGHT);


        super.ensureModelData(addToPlaylistTip, sendNowTip);
    }


    @Override
    protected void resumeFromService() {
        super.resumeFromService();

        // When the service reconnects, the repeat icon is redrawn and any forward that was queued
        // while the service was unavailable is sent.
        updateRepeatIcon();

        if (pendingIntent != null) {
            cancelPendingRequests();
        }
    }
    /* region: on playback started listener */
    @Override
    protected void onPlaybackStarted() {
        // update action bar text
        if (playbackService != null) {
            // The service index is zero-based, so index 0 in a 5-song list gives the title
            // arguments "1" and "5".
            final Integer currentIndex = playbackService.getCurrentIndex() + 1;
            final Integer playlistSize = playbackService.getPlaylistSize();
            actionBarView.setTitle(getString(R.string.single_song_songs_nav_bar_title, currentIndex.toString(),
                    playlistSize.toString()));
        }
    }
    /* endregion */


    /* region: on views bound hook */
    @Override
    protected void onViewsBound() {
        super.onViewsBound();

        // bind layout overlay
        tabsStub.setLayoutResource(R.layout.view_tabs_for_library);
        // Inflating the stub replaces it with the library tab layout, and the button lookups below
        // search that layout.
        controlsWrapper = (ViewGroup) tabsStub.inflate();

        controlsWrapper.findViewById(R.id.btn_send).setOnClickListener(new ForwardClickListener(this));
        // When the screen is opened from messages, the image button is made INVISIBLE rather than
        // GONE, so it keeps its space in the layout but gets no click listener.
        boolean from_messages = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_MESSAGES",false);
        if(from_messages){
            controlsWrapper.findViewById(R.id.btn_image).setVisibility(View.INVISIBLE);
        }else {
            controlsWrapper.findViewById(R.id.btn_image).setOnClickListener(new AttachClickListener(this));
        }
        controlsWrapper.findViewById(R.id.btn_add_to_playlist).setOnClickListener(new SendSongClickListener(this));

        // This runs a layout listener on the tab bar once it has been laid out.
        ViewUtils.addLayoutListener(controlsWrapper, new LibraryLayoutReadyListener(this));

        // bind bottom overlay
        bottomWrapper = (ViewGroup) playBarStub.inflate();

        playPauseView = bottomWrapper.findViewById(R.id.play_pause);
    }
    /* endregion */
    /* region: on activity result callback */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 2 is handled. The intent is stored first, so
        // that resumeFromService can send it if the service is not bound yet.
        if(requestCode == 2 && resultCode == RESULT_OK){

            pendingIntent = intent;
            if (playbackService != null) {
                cancelPendingRequests();
            }
        }
    }
    /* endregion */

    /* region: on create lifecycle hook */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create / restore state
        if (savedInstanceState == null) {
            // A fresh launch starts with an empty set.
            deletedMediaIds = new HashSet();
        } else {
            // The set is read back as written by onSaveInstanceState. currentMedia becomes
            // null if it was not saved.
            deletedMediaIds = (HashSet)
                    savedInstanceState.getSerializable("deleted_media_ids");

            currentMedia = savedInstanceState.getParcelable("transitory_media");
        }

    }
    /* endregion */

    /* region: onPause lifecycle hook */
    @Override
    protected void onPause() {
        super.onPause();

        // On every pause the app's song list is cleared by passing null and 0; app may be null, in
        // which case nothing happens.
        if(app != null) {
            app.setSongList(null, 0);
        }

    }
    /* endregion */
    /* region: on save instance state hook */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("deleted_media_ids", deletedMediaIds);

        // currentMedia is saved only when it exists, which is why onCreate can read it back as
        // null.
        if (currentMedia != null) {
            outState.putParcelable("transitory_media", currentMedia);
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

    @Override
    protected ImageView getRepeatButton() {
        // The repeat, previous and next buttons are looked up in bottomWrapper on each call, so
        // these getters need the play bar to be inflated.
        return (ImageView) bottomWrapper.findViewById(R.id.btn_repeat);
    }

    @Override
    protected ImageView getPrevButton() { return (ImageView) bottomWrapper.findViewById(R.id.prev); }

    @Override
    protected ImageView getNextButton() {
        return (ImageView) bottomWrapper.findViewById(R.id.next);
    }
}
