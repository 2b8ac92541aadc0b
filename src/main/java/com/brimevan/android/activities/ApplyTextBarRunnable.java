/*
 * Runnable that, when run, shows the soft keyboard for the create screen's overlay text view.
 */
package com.brimevan.android.activities;

import com.brimevan.android.libraries.UiUtils;

class ApplyTextBarRunnable implements Runnable {
    final SongActivityCreate activity;

    ApplyTextBarRunnable(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UiUtils.showKeyboard(activity, activity.overlayView);
    }
}
