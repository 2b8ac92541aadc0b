/*
 * Callbacks for the four swipe directions, each given the touched view.
 */
package com.brimevan.android.libraries;

import android.view.View;

public interface SwipeCallback {
    void onSwipeUp(View view);

    void onSwipeRight(View view);

    void onSwipeLeft(View view);

    void onSwipeDown(View view);
}
