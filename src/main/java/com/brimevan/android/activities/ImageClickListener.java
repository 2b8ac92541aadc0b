/*
 * A tap on the song image resets the create screen's idle timer, then opens the dialog for
 * choosing an image source.
 */
package com.brimevan.android.activities;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    ImageClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.showImageSourceDialog(activity, false);
    }
}
