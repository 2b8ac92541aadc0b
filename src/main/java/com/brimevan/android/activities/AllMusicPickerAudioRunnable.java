/*
 * Holds one audio state event and, when run, hands that event's query and active flag to the
 * picker activity's updateQuery.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.AudioStateEvent;

class AllMusicPickerAudioRunnable implements Runnable {

    final AllMusicPickerActivity activity;
    final AudioStateEvent audioState;

    AllMusicPickerAudioRunnable(AllMusicPickerActivity host, AudioStateEvent stateEvent) {
        activity = host;
        audioState=stateEvent;
    }

    @Override
    public void run() {
        activity.updateQuery(audioState.query, audioState.active);
    }
}
