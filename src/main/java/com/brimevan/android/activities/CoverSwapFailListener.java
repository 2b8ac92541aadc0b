/*
 * Runs after the default-cover shift and does the same cleanup as a successful swap: the old cover
 * view leaves coverWrapper, the loader's view becomes coverImage, and mediaReady is cleared.
 */
package com.brimevan.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// reset after cover update failed
class CoverSwapFailListener extends AnimatorListenerAdapter {
    final CoverImageTarget coverTarget;

    CoverSwapFailListener(CoverImageTarget coverTarget) {
        this.coverTarget = coverTarget;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        coverTarget.loader.activity.coverWrapper.removeView(coverTarget.loader.activity.coverImage);
        // Even on failure the new view replaces the old one, so the default cover stays on screen.
        coverTarget.loader.activity.coverImage = coverTarget.loader.view;
        coverTarget.loader.activity.mediaReady = false;
    }
}
