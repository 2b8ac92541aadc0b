/*
 * Runnable that shows the keyboard for commentEdit and sets the window's soft input state to
 * visible; it does nothing when getWindow returns null.
 */
package com.brimevan.android.activities;

import android.view.WindowManager;

import com.brimevan.android.libraries.UiUtils;

class SoftInputModeTask implements Runnable {
    final SongPlayerActivity activity;

    SoftInputModeTask(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.getWindow()) {
            UiUtils.showKeyboard(activity, activity.commentEdit);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
