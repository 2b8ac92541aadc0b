/*
 * Play/pause button logic driven by the button's selected state, the service's playing state and
 * whether the preloader is showing. Selected and playing pauses playback and deselects; unselected
 * and idle resumes and selects. When nothing plays and the preloader is visible, a click instead
 * flips the refreshing flag, passes it to setLoading and sets autoPlay to its opposite. Nothing
 * happens while the service is unbound.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.PlayMode;

class PlayPauseClickListener implements View.OnClickListener {
    final SongPlayerActivity player;

    PlayPauseClickListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onClick(final View tv) {
        if (player.playbackService != null) {
            if (tv.isSelected()) {
                if (player.playbackService.isAnyPlaying()) {
                    Analytics.getInstance().trackEvent("Player", "Pause");
                    if (player.isPlayingVideo
                            && player.logoVisibility == PlayMode.REPEAT.intValue()) {
                        SongPlayerActivity.accessFadeYoutubeIcon(player, true);
                    }
                    player.playbackService.pausePlayback();
                    tv.setSelected(false);
                } else {
                    if (player.preloaderImage.getVisibility() == View.VISIBLE) {

                        if (player.logoVisibility == PlayMode.REPEAT.intValue()) {
                            SongPlayerActivity.accessFadeYoutubeIcon(player, false);
                        }
                        // Example: with isRefreshing false, a click sets it true, calls
                        // setLoading(true) and turns autoPlay off; the next such click reverses
                        // all three.
                        player.isRefreshing = !player.isRefreshing;
                        player.playbackService.setLoading(player.isRefreshing);
                        player.autoPlay = !player.isRefreshing;
                    }
                }
            } else {
                // For any click on an unselected button, the icon fade with false runs when
                // logoVisibility matches REPEAT, even if playback is already running.
                if (player.logoVisibility == PlayMode.REPEAT.intValue()) {
                    SongPlayerActivity.accessFadeYoutubeIcon(player, false);
                }
                if (!player.playbackService.isAnyPlaying()) {
                    // while the preloader is shown a click toggles refreshing
                    if (player.preloaderImage.getVisibility() == View.VISIBLE) {
                        player.isRefreshing = !player.isRefreshing;
                        player.playbackService.setLoading(player.isRefreshing);
                        player.autoPlay = !player.isRefreshing;
                    } else {
                        Analytics.getInstance().trackEvent("Player", "Play");
                        player.playbackService.resumePlayback();
                        tv.setSelected(true);
                    }
                }
            }
        }
    }
}
