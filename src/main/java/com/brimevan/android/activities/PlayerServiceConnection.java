/*
 * Binds the player to its playback service: on connection, it stores the service obtained from the
 * ServiceBinder and then calls resumeFromService, so the service is already set when resuming
 * runs. Disconnection does not clear the stored reference.
 */
package com.brimevan.android.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brimevan.android.services.ServiceBinder;

class PlayerServiceConnection implements ServiceConnection {
    final SongPlayerActivity player;

    PlayerServiceConnection(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.playbackService = ((ServiceBinder) service).getService();
        player.resumeFromService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
