/*
 * Click handler on the messages screen that restarts the idle timer and builds the playlist
 * dialog. It then sets the dialog's image from the service's current media, so the dialog is
 * created before the image update uses it.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.MessageUtils;

class MessageShareClickListener implements View.OnClickListener {
    final SongActivityMessages activity;

    MessageShareClickListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.createPlaylistDialog();
        MessageUtils.updateMediaImage(activity, activity.playbackService.getCurrentMedia(), activity.playlistDialog);
    }
}
