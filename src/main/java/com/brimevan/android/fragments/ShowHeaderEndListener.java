package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End listener for the header slide. It keeps its owner but does nothing when the slide ends.
 */
class ShowHeaderEndListener extends AnimatorListenerAdapter {

    final ShowHeaderAnimationListener owner;

    ShowHeaderEndListener(ShowHeaderAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
