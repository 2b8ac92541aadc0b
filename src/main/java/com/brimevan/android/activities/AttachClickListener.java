/*
 * Click handler on the library screen that restarts the idle timer, then opens the image source
 * dialog with removal enabled, so playback is paused while the dialog is up.
 */
package com.brimevan.android.activities;

import android.view.View;

class AttachClickListener implements View.OnClickListener {
    final SongActivityLibrary activity;

    AttachClickListener(SongActivityLibrary activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.showImageSourceDialog(activity, true);
    }
}
