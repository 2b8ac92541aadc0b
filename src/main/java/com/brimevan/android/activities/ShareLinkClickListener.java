/*
 * Click handler on the create screen that restarts the idle timer and builds the playlist dialog.
 * It then sets the dialog's image from the activity's currentMedia rather than the service's.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.MessageUtils;

class ShareLinkClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    ShareLinkClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.createPlaylistDialog();
        MessageUtils.updateMediaImage(activity, activity.currentMedia, activity.playlistDialog);
    }
}
