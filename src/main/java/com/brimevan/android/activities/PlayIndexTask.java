/*
 * Runnable that seeks the playback service to index, resumes and then at once pauses playback,
 * hides the preloader and shows the video view.
 */
package com.brimevan.android.activities;

class PlayIndexTask implements Runnable {
    final SongPlayerActivity activity;
    final int index;

    PlayIndexTask(SongPlayerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.playbackService.seekTo(index);
        // Resuming and then pausing leaves playback paused at the new position.
        activity.playbackService.resumePlayback();
        activity.playbackService.pausePlayback();
        activity.hidePreloader();
        activity.setVideoVisible(true);
    }
}
