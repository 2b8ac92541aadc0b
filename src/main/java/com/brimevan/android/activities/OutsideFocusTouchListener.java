/*
 * Forwards touches to a gesture detector only while the touched view is not the activity's focused
 * view, so a focused field keeps its normal touch handling.
 */
package com.brimevan.android.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class OutsideFocusTouchListener implements View.OnTouchListener {
    final GestureDetector detector;
    final SongPlayerActivity player;

    OutsideFocusTouchListener(SongPlayerActivity player, GestureDetector detector) {
        this.player = player;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !v.equals(player.getCurrentFocus()) && detector.onTouchEvent(event);
    }
}
