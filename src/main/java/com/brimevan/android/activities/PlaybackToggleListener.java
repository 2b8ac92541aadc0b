/*
 * Reacts to visibility changes while the playback service is bound: when shown, it tags the
 * primary edit field with the service's current media, and when hidden, it calls
 * onPlaybackPrepared. In both cases the new state is then passed to the service.
 */
package com.brimevan.android.activities;

import com.brimevan.android.views.VisibilityListener;
import com.shellanoo.mm.R;

class PlaybackToggleListener implements VisibilityListener {
    final SongPlayerActivity player;

    PlaybackToggleListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onVisibilityChanged(boolean state) {
        if (player.playbackService != null) {
            if (state) {
                player.primaryEdit.setTag(R.id.TAG_MEDIA, player.playbackService.getCurrentMedia());
            } else {
                player.onPlaybackPrepared();
            }
            player.playbackService.setVisible(state);
        }
    }
}
