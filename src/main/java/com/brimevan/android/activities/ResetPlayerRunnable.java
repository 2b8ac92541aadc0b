/*
 * Rewinds the service to 0, briefly resumes and then pauses it, fades the icon with true and posts
 * a UI update, leaving the track paused at its start; playbackService must be bound.
 */
package com.brimevan.android.activities;

class ResetPlayerRunnable implements Runnable {
    final SongPlayerActivity player;

    ResetPlayerRunnable(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.playbackService.seekTo(0);
        player.playbackService.resumePlayback();
        player.playbackService.pausePlayback();
        SongPlayerActivity.accessFadeYoutubeIcon(player, true);
        player.postUiUpdate();
    }

}
