/*
 * Holds one audio state event and, when run, passes that event's query and active flag to the
 * all-music activity's updateQuery.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.AudioStateEvent;

class AllMusicAudioRunnable implements Runnable {

    final AllMusicActivity activity;
    final AudioStateEvent audioState;

    AllMusicAudioRunnable(AllMusicActivity host, AudioStateEvent stateEvent) {
        activity = host;
        audioState=stateEvent;
    }

    @Override
    public void run() {
        activity.updateQuery(audioState.query, audioState.active);
    }
}
