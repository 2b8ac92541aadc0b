/*
 * Applies a captured AudioStateEvent to DraggablePlaylistActivity when run.
 * PlaylistEventSubscriber posts it 750 ms after a playing event, so the song id and playing flag
 * are the ones the event held when it was posted.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.AudioStateEvent;

class PlaylistAudioStateRunnable implements Runnable {

    final PlaylistEventSubscriber owner;
    final AudioStateEvent state;

    PlaylistAudioStateRunnable(PlaylistEventSubscriber _owner, AudioStateEvent event) {
        owner = _owner;
        state = event;
    }

    @Override
    public void run() {
        owner.activity.updatePlayingState(state.songId, state.playing);
        owner.activity.setActionsVisible(state.playing);
    }
}
