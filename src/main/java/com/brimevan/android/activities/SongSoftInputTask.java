/*
 * Runnable that shows the keyboard for overlayView and sets the window's soft input state to
 * visible; it skips both steps when the activity has no window.
 */
package com.brimevan.android.activities;

import android.view.WindowManager;

import com.brimevan.android.libraries.UiUtils;

class SongSoftInputTask implements Runnable {
    final SongActivityCreate activity;

    SongSoftInputTask(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.getWindow()) {
            UiUtils.showKeyboard(activity, activity.overlayView);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
