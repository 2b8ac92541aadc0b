/*
 * Runnable that reschedules itself every 250 ms while a playback service is bound, updating the
 * play button state, the seek bar percentage and the elapsed and remaining time labels. Once
 * playback passes the minimum view time it asks DBIntentService to update the view count, unless
 * the current media is the one last recorded. When playbackService is null it does not reschedule,
 * so the loop ends.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.services.DBIntentService;

class PlaybackProgressUpdater implements Runnable {
    final SongPlayerActivity activity;

    PlaybackProgressUpdater(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.playbackService) {
            // The button shows as selected while anything plays, or while the preloader is visible
            // and no refresh is running.
            activity.getLeftButton().setSelected(activity.playbackService.isAnyPlaying() || (activity.preloaderImage.getVisibility() == View.VISIBLE && !activity.isRefreshing));


            // While resumeOnStart is set, only the button and the rescheduling run, and the
            // progress views keep their values.
            if (!activity.resumeOnStart) {
                long duration = activity.playbackService.getDuration();
                long now = activity.playbackService.getPlaybackPosition();
                // A position past the duration skips the update for this tick.
                if (now <= duration) {
                    // Example: 45000 ms of 180000 ms gives 25; a zero duration shows 0 instead of
                    // dividing by zero, and the result is capped at 100.
                    activity.seekBar.setProgress(duration == 0 ? 0 : Math.min((int) (100 * now / duration), 100));
                    long seconds = now / 1000;

                    final String lastPlayedId = AppPreferences.getStringPref("LAST_PLAYED_VIDEO_ID", "");
                    // This check runs on every tick, so the request is sent again every 250 ms
                    // until the stored LAST_PLAYED_VIDEO_ID equals the current file name; a null
                    // file name never sends it.
                    if (seconds >= AppConstants.MIN_VIEW_SECONDS.intValue() && !lastPlayedId.equals(activity.currentMedia.getFileName()) && activity.currentMedia.getFileName() != null) {
                        activity.startService(new Intent(activity, DBIntentService.class)
                                .setAction(".ACTION_UPDATE_VIEW_COUNT")
                                .putExtra("com.shellanoo.mm.EXTRA_MEDIA", activity.currentMedia));
                    }
                    activity.elapsedText.setText(DateUtils.formatElapsedTime(activity.statusBuilder, seconds));
                    // Remaining time is (duration - now) / 1000 seconds shown with a leading
                    // minus, so 135 seconds is formatted as -2:15.
                    activity.remainingText.setText(String.format("-%s", DateUtils.formatElapsedTime(activity.statusBuilder, (duration - now) / 1000)));
                }
            }
            activity.handler.postDelayed(this, 250);
        }
    }
}
