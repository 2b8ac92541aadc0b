/*
 * Keeps the elapsed and remaining time labels in step with the seek bar and applies the user's
 * scrub to the playback service. Progress is a percentage of the service's duration. While the
 * user drags, resumeOnStart is set; on release, the service seeks to that percentage if the device
 * is online, or stops playback otherwise.
 */
package com.brimevan.android.activities;

import android.text.format.DateUtils;
import android.widget.SeekBar;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SongPlayerActivity player;

    SeekBarChangeListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (player.playbackService != null) {
            long trackLength = player.playbackService.getDuration();
            // Duration is in milliseconds, so with a 200000 ms track at progress 25, the labels
            // read 00:50 elapsed and -02:30 remaining.
            float progressPercent = 1f * progress / 100f;
            //Update the elapsed play time.
            player.elapsedText.setText(DateUtils.formatElapsedTime(
                    player.statusBuilder, (long) ((trackLength * progressPercent) / 1000)));
            //Update the remaining play time.
            player.remainingText.setText("-"
                    + DateUtils.formatElapsedTime(
                    player.statusBuilder,
                    (long) ((trackLength * (1 - progressPercent)) / 1000)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        player.resumeOnStart = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.playbackService != null) {
            Analytics.getInstance().trackEvent("Player", "Scrub");

            // Offline mode check
            if (MessageUtils.checkInternetConnection(player)) {
                player.playbackService.seekToPercent(seekBar.getProgress());
            } else {
                player.playbackService.stopPlayback();
            }
        }
        // Cleared after every release, whether or not the service was bound.
        player.resumeOnStart = false;
    }
}
