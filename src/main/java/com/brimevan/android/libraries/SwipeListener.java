package com.brimevan.android.libraries;

import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private SwipeCallback swipeCallback;

    public SwipeListener(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    public void onSwipeLeft(View v) {
        this.swipeCallback.onSwipeLeft(v);
    }

    public void onSwipeRight(View v) {
        this.swipeCallback.onSwipeRight(v);
    }

    public void onSwipeDown(View v) {
        this.swipeCallback.onSwipeDown(v);
    }

    public void onSwipeUp(View v) {
        this.swipeCallback.onSwipeUp(v);
    }

    // Horizontal movement wins over vertical; moves of 100px or less count as a click
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Down records the start point. Returning true is what lets this listener
            // receive the later up event.
            case MotionEvent.ACTION_DOWN:
                this.x1 = event.getX();
                this.y1 = event.getY();
                return true;
            // Up: deltas are start minus end, so x1=300 and x2=120 give deltaX=180, a
            // left swipe, while a negative deltaX means a right swipe.
            case MotionEvent.ACTION_UP:
                this.x2 = event.getX();
                this.y2 = event.getY();
                float deltaX = this.x1 - this.x2;
                float deltaY = this.y1 - this.y2;
                if (Math.abs(deltaX) > 100.0f) {
                    if (deltaX < 0.0f) {
                        onSwipeRight(v);
                    } else if (deltaX > 0.0f) {
                        onSwipeLeft(v);
                    }
                } else if (Math.abs(deltaY) <= 100.0f) {
                    v.performClick();
                    break;
                } else if (deltaY < 0.0f) {
                    onSwipeDown(v);
                } else if (deltaY > 0.0f) {
                    onSwipeUp(v);
                } else {
                    break;
                }
                return true;
        }
        // All other actions are left unconsumed.
        return false;
    }
}
