/*
 * Maps swipes to track navigation: a right swipe plays the previous track and a down swipe the
 * next, each only when the matching button exists. Up and left swipes are ignored.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.SwipeCallback;

class PlayerControlsListener implements SwipeCallback {
    final SongPlayerActivity player;

    PlayerControlsListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onSwipeUp(View v) {
    }

    @Override
    public void onSwipeRight(View v) {
        if (player.getPrevButton() != null) {
            // Before switching, it resets the idle timer, cancels pending requests if media was
            // ready, and clears every callback and message on the player's handler, so nothing
            // queued earlier runs after the switch.
            player.resetIdleTimer();
            if (player.mediaReady) {
                SongPlayerActivity.accessCancelPendingRequests(player);
            }

            if (player.handler != null) {
                player.handler.removeCallbacksAndMessages(null);
            }
            SongPlayerActivity.accessPlayPrevious(player);
        }
    }

    @Override
    public void onSwipeDown(View v) {
        if (player.getNextButton() != null) {
            player.resetIdleTimer();
            if (player.mediaReady) {
                SongPlayerActivity.accessCancelPendingRequests(player);
            }

            if (player.handler != null) {
                player.handler.removeCallbacksAndMessages(null);
            }

            SongPlayerActivity.accessPlayNext(player);
        }
    }

    @Override
    public void onSwipeLeft(View v) {
    }
}
