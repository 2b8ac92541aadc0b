/*
 * Click handler on the library screen that restarts the idle timer and builds the playlist dialog.
 * It then sets the dialog's image from the service's current media, using the dialog just created.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.MessageUtils;

class SendSongClickListener implements View.OnClickListener {
    final SongActivityLibrary activity;

    SendSongClickListener(SongActivityLibrary activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.createPlaylistDialog();
        MessageUtils.updateMediaImage(activity, activity.playbackService.getCurrentMedia(), activity.playlistDialog);
    }
}
