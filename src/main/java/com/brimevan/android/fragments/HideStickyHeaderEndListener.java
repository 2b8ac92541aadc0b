package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End listener for the sticky list slide. It keeps its owner but does nothing when the slide ends.
 */
class HideStickyHeaderEndListener extends AnimatorListenerAdapter {

    final HideStickyHeaderAnimationListener owner;

    HideStickyHeaderEndListener(HideStickyHeaderAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
