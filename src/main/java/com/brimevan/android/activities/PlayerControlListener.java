package com.brimevan.android.activities;

import android.view.MotionEvent;
import android.view.View;

import com.brimevan.android.libraries.RepeatingClickListener;

/**
 * Tap skips a track; holding seeks. Mode 1 means previous, any other mode means next. The mode is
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
        activity.noteEvent();
        if (activity.mediaReady) {
            activity.resetOverlay();
        }
        // Drops every pending post on the handler, including the progress tick from
        // PlaybackProgressUpdater.
        activity.handler.removeCallbacksAndMessages(null);
        if (mode == 1) {
            activity.playPrevious();
        } else {
            activity.playNext();
        }
    }

    @Override
    public void onHoldRepeat(View v) {
        activity.noteEvent();
        // Unlike onTouch, this does not check playbackService for null.
        activity.playbackService.seekRelative(mode);
        activity.postUiUpdate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.noteEvent();
        if (activity.mediaReady) {
            activity.resetOverlay();
        }
        // Lifting the finger resumes playback, for example after a hold-to-seek.
        if (null != activity.playbackService && event.getAction() == MotionEvent.ACTION_UP) {
            activity.playbackService.resumePlayback();
        }
        return super.onTouch(v, event);
    }

}
