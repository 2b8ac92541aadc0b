/*
 * Otto subscriber that closes the create screen, passing true, once the audio service reports it
 * has terminated; it receives events only while registered on a bus.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.AudioTerminatedEvent;
import com.squareup.otto.Subscribe;

class AudioTerminatedHandler {
    final SongActivityCreate activity;

    AudioTerminatedHandler(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onAudioServiceTerminated(AudioTerminatedEvent event) {
        activity.closeActivity(true);
    }
}
