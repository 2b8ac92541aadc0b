/*
 * Repeating-click listener for the player's skip buttons. A tap cancels pending requests when
 * media is ready, clears all queued handler work and skips a track. Each hold repeat seeks by mode
 * and refreshes the UI, and lifting the finger resumes playback before the base class handles the
 * touch.
 */
package com.brimevan.android.activities;

import android.view.MotionEvent;
import android.view.View;

import com.brimevan.android.libraries.RepeatingClickListener;

/**
 * Tap skips a track; holding seeks. Mode 1 means next, any other mode means previous. The mode is
 * also the step passed to seekRelative.
 */
public class PlayerControlListener extends RepeatingClickListener {
    final SongPlayerActivity activity;
    private int mode;

    protected PlayerControlListener(SongPlayerActivity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onTap(View v) {
        activity.resetIdleTimer();
        if (activity.mediaReady) {
            SongPlayerActivity.accessCancelPendingRequests(activity);
        }
        // Passing null removes every pending callback and message on the activity's handler,
        // including the self-reposting PlaybackProgressUpdater.
        activity.handler.removeCallbacksAndMessages(null);
        if (mode == 1) {
            SongPlayerActivity.accessPlayNext(activity);
        } else {
            SongPlayerActivity.accessPlayPrevious(activity);
        }
    }

    @Override
    public void onHoldRepeat(View v) {
        activity.resetIdleTimer();
        // The seek step is the mode value itself, so with mode 1 each repeat calls
        // seekRelative(1).
        activity.playbackService.seekRelative(mode);
        activity.postUiUpdate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.resetIdleTimer();
        if (activity.mediaReady) {
            SongPlayerActivity.accessCancelPendingRequests(activity);
        }
        // Only ACTION_UP resumes, so playback continues once a seeking hold is released; the null
        // check covers an unbound service.
        if (null != activity.playbackService && event.getAction() == MotionEvent.ACTION_UP) {
            activity.playbackService.resumePlayback();
        }
        return super.onTouch(v, event);
    }

}
