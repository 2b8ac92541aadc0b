package com.brimevan.android.activities;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * When the splash text has faded out, it is hidden and the tutorial pager is shown in its place.
 */
class SplashFadeOutListener implements Animation.AnimationListener {
    final SplashJoinActivity activity;
    final TextView splashText;

    SplashFadeOutListener(SplashJoinActivity activity, TextView splashText) {
        this.activity = activity;
        this.splashText = splashText;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        splashText.setVisibility(View.INVISIBLE);
        activity.pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
