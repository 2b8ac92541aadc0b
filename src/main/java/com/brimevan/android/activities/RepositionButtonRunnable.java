/*
 * Restores the player's orientation and then pins the video frame to the bottom-right corner, with
 * wrap-content size and 10 dp right and bottom margins. The margins are converted to pixels from
 * the display metrics, e.g. 30 px each at density 3.
 */
package com.brimevan.android.activities;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;

class RepositionButtonRunnable implements Runnable {
    final SongPlayerActivity player;

    RepositionButtonRunnable(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.restoreOrientation();

        LayoutParams videoLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        videoLayout.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                player.getResources().getDisplayMetrics());
        videoLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                player.getResources().getDisplayMetrics());

        // The layout params are built even if the frame is missing; only applying them needs the
        // frame.
        if (player.videoFrameLayout != null) {
            player.videoFrameLayout.setLayoutParams(videoLayout);
        }
    }
}
