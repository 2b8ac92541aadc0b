/*
 * Gesture handling for the player's primary edit field: any touch-down moves its cursor to the
 * end, and a double tap gives it focus. Returning true from onDown lets the detector go on to
 * recognise the double tap.
 */
package com.brimevan.android.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brimevan.android.libraries.UiUtils;

class FirstFieldGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SongPlayerActivity player;

    FirstFieldGestureListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        UiUtils.moveCursorToEnd(player.primaryEdit);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        player.primaryEdit.requestFocus();
        return true;
    }
}
