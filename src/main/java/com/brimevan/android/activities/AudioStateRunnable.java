/*
 * Posted by PlayerEventHandler when audio is not playing: it clears the left button's selected
 * state and, when the track completed, fills the seek bar and schedules ProgressResetRunnable to
 * set it back to zero 100 ms later.
 */
package com.brimevan.android.activities;

import android.os.Handler;

import com.brimevan.android.data.AudioStateEvent;

class AudioStateRunnable implements Runnable {
    final PlayerEventHandler handler;
    final AudioStateEvent event;

    AudioStateRunnable(PlayerEventHandler handler, AudioStateEvent event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public void run() {
        handler.player.getLeftButton().setSelected(false);

        if (event.completed) {
            handler.player.seekBar.setProgress(100);

            // reset progress after a short delay
            new Handler().postDelayed(new ProgressResetRunnable(this), 100);
        }
    }
}
