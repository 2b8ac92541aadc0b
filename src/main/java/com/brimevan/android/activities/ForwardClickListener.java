/*
 * Click handler on the library screen that forwards the current item. If a playback service
 * exists, it pauses playback, saves the full playlist, replaces the app song list with the current
 * media alone, and opens the create screen in send mode.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ForwardClickListener implements View.OnClickListener {
    final SongActivityLibrary activity;

    ForwardClickListener(SongActivityLibrary activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();

        // Open send view
        if (activity.playbackService != null) {
            activity.playbackService.pausePlayback();

            // Go to compose screen for forwarding
            activity.playbackService.savedPlaylist = activity.playbackService.getPlaylist();
            ArrayList list = new ArrayList<>();
            list.add(activity.playbackService.getCurrentMedia());
            activity.app.setSongList(list, -1);
            // The extras mark the launch as a forward and carry the current media, the same item
            // placed in the one-item list.
            Intent intent = new Intent(activity,
                SongActivityCreate.class)
                .putExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", true)
                .putExtra("com.shellanoo.mm.EXTRA_MEDIA", activity.playbackService.getCurrentMedia())
                .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "send");
            activity.startActivity(intent);
        }
    }
}
