package com.brimevan.android.fragments;

import android.media.MediaPlayer;

/**
 * When the video ends, it is resumed and played again. Nothing happens once the fragment's view
 * has been destroyed.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final TutorialVideoFragment fragment;

    VideoCompletionListener(TutorialVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (fragment.videoView != null) {
            fragment.videoView.resume();
            fragment.updatePlayback();
        }
    }
}
