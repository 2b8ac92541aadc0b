/*
 * Runnable that resumes playback on the activity's playback service; it must only be posted while
 * playbackService is non-null, since the field is used without a check.
 */
package com.brimevan.android.activities;

class PlayerStartTask implements Runnable {
    final SongPlayerActivity activity;

    PlayerStartTask(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playbackService.resumePlayback();
    }
}
