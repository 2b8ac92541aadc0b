package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End listener for the list slide. It keeps its owner but does nothing when the slide ends.
 */
class HideHeaderEndListener extends AnimatorListenerAdapter {

    final HideHeaderAnimationListener owner;

    HideHeaderEndListener(HideHeaderAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
