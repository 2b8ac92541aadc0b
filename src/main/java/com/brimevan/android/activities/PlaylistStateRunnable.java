/*
 * When run, hands a ListRefreshRunnable built around itself to the owner's host through
 * runOnUiThread, with the stored AudioStateEvent kept in its state field.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.AudioStateEvent;

class PlaylistStateRunnable implements Runnable {

    final AudioEventSubscriber owner;
    final AudioStateEvent state;

    PlaylistStateRunnable(AudioEventSubscriber _owner, AudioStateEvent event) {
        owner = _owner;
        state = event;
    }

    @Override
    public void run() {
        owner.host.runOnUiThread(new ListRefreshRunnable(PlaylistStateRunnable.this));
    }
}
