/*
 * Runnable wrapper that calls reconnectService on the player when it runs.
 */
package com.brimevan.android.activities;

class RefreshPlayerRunnable implements Runnable {
    final SongPlayerActivity player;

    RefreshPlayerRunnable(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.reconnectService();
    }
}
