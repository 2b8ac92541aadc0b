package com.brimevan.android.services;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Receives the notification cover. A loaded cover and a failed load both put the service in the
 * foreground; a failure shows the default cover.
 */
class ForegroundArtTarget implements Target {

    final MusicAudioServiceForground player;

    ForegroundArtTarget(MusicAudioServiceForground player) {
        this.player = player;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        player.startForeground(1, player.buildNotification(player.getCurrentMedia(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        player.startForeground(1, player.buildNotification(player.getCurrentMedia(), null));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
