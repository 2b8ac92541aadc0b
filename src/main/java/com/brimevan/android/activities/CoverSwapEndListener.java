/*
 * Runs after a successful cover shift. It removes the old cover view from coverWrapper, makes the
 * loader's view the activity's coverImage and clears mediaReady.
 */
package com.brimevan.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// reset after cover update successful
class CoverSwapEndListener extends AnimatorListenerAdapter {
    final CoverImageTarget coverImageTarget;

    CoverSwapEndListener(CoverImageTarget coverImageTarget) {
        this.coverImageTarget = coverImageTarget;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removal must come before the reassignment, because after it coverImage no longer refers
        // to the old view.
        coverImageTarget.loader.activity.coverWrapper.removeView(coverImageTarget.loader.activity.coverImage);
        coverImageTarget.loader.activity.coverImage = coverImageTarget.loader.view;
        coverImageTarget.loader.activity.mediaReady = false;
    }
}
