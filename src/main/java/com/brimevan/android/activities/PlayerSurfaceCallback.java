/*
 * Ties the player's service connection to the video surface's life cycle: creating the surface
 * reconnects the service, and destroying it releases the surface; size and format changes are
 * ignored.
 */
package com.brimevan.android.activities;

import android.view.SurfaceHolder;

class PlayerSurfaceCallback implements SurfaceHolder.Callback {
    final SongPlayerActivity player;

    PlayerSurfaceCallback(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.reconnectService();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.releaseSurface();
    }
}
