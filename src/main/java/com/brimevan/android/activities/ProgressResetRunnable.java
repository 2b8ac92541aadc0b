/*
 * Second step after a completed track: sets the player's seek bar back to 0 when the delayed post
 * from AudioStateRunnable fires.
 */
package com.brimevan.android.activities;

class ProgressResetRunnable implements Runnable {
    final AudioStateRunnable parent;

    ProgressResetRunnable(AudioStateRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.handler.player.seekBar.setProgress(0);
    }
}
