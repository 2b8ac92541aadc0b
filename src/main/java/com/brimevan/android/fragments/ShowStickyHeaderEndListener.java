package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End listener for the sticky header slide. It keeps its owner but does nothing when the slide
 * ends.
 */
class ShowStickyHeaderEndListener extends AnimatorListenerAdapter {

    final ShowStickyHeaderAnimationListener owner;

    ShowStickyHeaderEndListener(ShowStickyHeaderAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
