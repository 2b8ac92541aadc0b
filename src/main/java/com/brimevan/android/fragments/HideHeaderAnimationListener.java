package com.brimevan.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When its animation starts, this slides the list up by the header's height over 300 ms.
 */
class HideHeaderAnimationListener extends AnimatorListenerAdapter {

    final ListScrollListener owner;

    HideHeaderAnimationListener(ListScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        owner.headerView.setDrawingCacheEnabled(true);
        // getHeight is 0 before layout, so an early start moves the list by nothing.
        owner.listView.animate().translationY(-owner.headerView.getHeight()).setDuration(300).
                setListener(new HideHeaderEndListener(this));
    }
}
