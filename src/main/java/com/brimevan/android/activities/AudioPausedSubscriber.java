/*
 * Otto bus subscriber that reacts to an AudioPausedEvent by asking SongPlayerActivity to schedule
 * its right-margin reset, but only when the screen is not in landscape and no player overlay is
 * visible.
 */
package com.brimevan.android.activities;

import android.content.res.Configuration;
import android.view.View;

import com.brimevan.android.data.AudioPausedEvent;
import com.squareup.otto.Subscribe;

class AudioPausedSubscriber {
    final SongPlayerActivity activity;

    AudioPausedSubscriber(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onAudioPaused(AudioPausedEvent event) {
        // A null overlay counts as hidden, so the reset is still scheduled when the overlay was
        // never created.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
                (activity.playerOverlay == null || activity.playerOverlay.getVisibility() != View.VISIBLE)) {
            activity.scheduleRightMarginReset();
        }
    }
}
