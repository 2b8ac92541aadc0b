/*
 * Receives Otto bus events for the song player and applies them to the activity's views and state.
 * Message records raise a notification dialog, queue changes go to onTrackChanged, and audio
 * events either hide the first-frame views or post AudioStateRunnable. A video-on event logs a
 * listen, shows a scaled first frame when not auto-playing, sizes the video frame and marks video
 * as playing. Losing internet hides the preloader and video frame, and corrupted local media shows
 * the preloader again.
 */
package com.brimevan.android.activities;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.InternetLostEvent;
import com.brimevan.android.data.KeyboardHideEvent;
import com.brimevan.android.data.LocalMediaCorruptedEvent;
import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.data.VideoOnEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.PlayMode;
import com.brimevan.android.libraries.UiUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Handles player events posted on the bus.
 */
class PlayerEventHandler {
    final SongPlayerActivity player;

    PlayerEventHandler(SongPlayerActivity player) {
        this.player = player;
    }

    @Subscribe
	public void onNewMessages(MessageRecord arg) {
		// Unsent records, and records arriving while the activity is not visible, are ignored.
		if (player.activityVisible && arg.isSent()) {
			UiUtils.showNotificationDialog(player, arg.retries, arg.uploadId,
					arg.type, arg.timestamp, player.getSupportFragmentManager());
		}
	}

    @Subscribe
	public void onSongChanged(final MediaQueueEvent event) {
        player.onTrackChanged(event);
	}

	@Subscribe
	public void onHideComment(KeyboardHideEvent event) {
		player.showCommentMode(true);
	}

    @Subscribe
	public void onAudioStateChanged(final AudioStateEvent event) {
		// Playing clears the first-frame preview views; any other state first drops all pending
		// work on the player's handler, so only the newest AudioStateRunnable is queued there.
		if (event.playing) {
            player.postUiUpdate();
            player.firstFrameImage.setVisibility(View.GONE);
            player.firstFrameLayout.setVisibility(View.GONE);
        } else {
            player.handler.removeCallbacksAndMessages(null);
            player.handler.post(new AudioStateRunnable(this, event));
        }
	}

	@Subscribe
	public void onVideoIsOn(VideoOnEvent videoOnEvent) throws IOException {
        // The listen event is stored only when auto-play is on and a media item is current, with
        // title, id, media type, playlist id and song context in that order.
        if (player.autoPlay && player.currentMedia != null) {
            Analytics.getInstance().storeEvent(
                    "listen",
                    Arrays.asList(player.currentMedia.getTitle(),
                            player.currentMedia.getId(),
                            player.currentMedia.getMediaType(),
                            player.playlistId,
                            player.songContext));
            Analytics.getInstance().logFacebookSimpleEvent("play");
        }

        player.hidePreloader();
        // Without auto-play, the frame at time 0 of the video file is scaled to the thumbnail size
        // in pixels, e.g. density 2 with 90 by 60 dp gives 180 by 120.
        if (!player.autoPlay) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (videoOnEvent != null && !TextUtils.isEmpty(videoOnEvent.path)) {
                try {
                    retriever.setDataSource(videoOnEvent.path, new HashMap<String, String>());

                    final Bitmap bmp = Bitmap.createScaledBitmap(
                            retriever.getFrameAtTime(0),
                            (int) (player.density * player.thumbWidthDp),
                            (int) (player.density * player.thumbHeightDp),
                            false);

                    player.firstFrameLayout.setVisibility(View.VISIBLE);
                    player.firstFrameImage.setVisibility(View.VISIBLE);
                    player.firstFrameImage.setImageBitmap(bmp);
                } catch (NullPointerException npe) {
                    // bitmap is not created due to missing data
                } finally {
                    // Released whether or not a frame was obtained.
                    retriever.release();
                }
            }
            SongPlayerActivity.accessFadeYoutubeIcon(player, true);
        } else if (player.logoVisibility == PlayMode.SHUFFLE.intValue()) {
            SongPlayerActivity.accessFadeYoutubeIcon(player, true);
        }
        player.setVideoVisible(true);

        // The frame is sized to the surface plus a 4 dp border converted to pixels, e.g. 6 px at
        // density 1.5, added to each dimension.
        int videoBorderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                player.getResources().getDisplayMetrics());

        LayoutParams videoLayout = (LayoutParams) player.videoFrameLayout.getLayoutParams();
        videoLayout.width = player.surfaceView.getWidth() + videoBorderSize;
        videoLayout.height = player.surfaceView.getHeight() + videoBorderSize;
        player.videoFrameLayout.setLayoutParams(videoLayout);

        // Orientation is restored only once neither the first-frame preview nor the comment field
        // is showing.
        if (player.firstFrameImage.getVisibility() == View.GONE && player.commentEdit.getVisibility() == View.GONE) {
            player.restoreOrientation();
        }

        // flag that video is playing
        player.isPlayingVideo = true;
	}

	@Subscribe
	public void onNoInternet(InternetLostEvent event) {
		player.hidePreloader();
		player.videoFrameLayout.setVisibility(View.GONE);
	}

    @Subscribe
	public void onLocalMediaCorruptedEvent(LocalMediaCorruptedEvent event) {
        player.showPreloader();
	}
}
