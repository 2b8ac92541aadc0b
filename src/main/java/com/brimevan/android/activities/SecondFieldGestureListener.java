/*
 * Touch gestures on the player's secondary edit field: every touch-down puts the cursor at the end
 * of its text, and a double tap requests focus for it. Both callbacks return true, which keeps the
 * detector receiving the rest of the gesture.
 */
package com.brimevan.android.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brimevan.android.libraries.UiUtils;

class SecondFieldGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SongPlayerActivity player;

    SecondFieldGestureListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        UiUtils.moveCursorToEnd(player.secondaryEdit);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        player.secondaryEdit.requestFocus();
        return true;
    }
}
