/*
 * Applies a target visibility to a view once its animation ends, so the view keeps its current
 * visibility while the animation plays; start and repeat events are ignored, and a null view is
 * skipped.
 */
package com.brimevan.android.libraries;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
    final View view;
    final int visibility;

    VisibilityAnimationListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.view != null) {
            this.view.setVisibility(this.visibility);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
