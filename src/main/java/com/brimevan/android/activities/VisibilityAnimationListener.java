/*
 * Animation listener that makes the activity's feedbackText visible when the animation ends,
 * ignoring start and repeat events. The text therefore keeps its earlier visibility for the whole
 * animation.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.animation.Animation;

// show the view once the animation ends
class VisibilityAnimationListener implements Animation.AnimationListener {
    final SongPlayerActivity activity;

    VisibilityAnimationListener(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.feedbackText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
