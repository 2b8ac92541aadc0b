package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When its animation starts, this returns the header to translationY 0 over 300 ms.
 */
class ShowStickyHeaderAnimationListener extends AnimatorListenerAdapter {

    final StickyScrollListener owner;

    ShowStickyHeaderAnimationListener(StickyScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        owner.headerView.setDrawingCacheEnabled(true);
        owner.headerView.animate().translationY(0).setDuration(300).
                setListener(new ShowStickyHeaderEndListener(this));
    }
}
