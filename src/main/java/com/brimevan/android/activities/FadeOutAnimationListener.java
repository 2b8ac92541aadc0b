/*
 * Animation listener for the fade-out of the feedback tips image on the messages screen. Only the
 * end callback acts: it removes the image from the layout and then notifies the activity.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final SongActivityMessages activity;

    FadeOutAnimationListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // Animation is over.
    @Override
    public void onAnimationEnd(Animation animation) {
        // Hide the faded view
        activity.feedbackTipsImage.setVisibility(View.GONE);

        activity.onFadeOutComplete();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
