package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio is about to come out of the speaker (for example a headset was pulled), so playback
 * pauses if it is running.
 */
class NoisyAudioReceiver extends BroadcastReceiver {

    final MusicAudioServiceForground player;

    NoisyAudioReceiver(MusicAudioServiceForground player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (player.isAnyPlaying()) {
            player.pausePlayback();
        }
    }
}
