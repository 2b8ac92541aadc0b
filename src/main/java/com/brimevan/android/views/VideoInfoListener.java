package com.brimevan.android.views;

import android.media.MediaPlayer;

/**
 * Info listener of the tutorial video player. Info events are left unhandled.
 */
class VideoInfoListener implements MediaPlayer.OnInfoListener {

    final CustomVideoView videoView;

    VideoInfoListener(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
