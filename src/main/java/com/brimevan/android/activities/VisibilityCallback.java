/*
 * VisibilityListener that copies a visible flag onto playerOverlay, using GONE rather than
 * INVISIBLE when hidden so the overlay takes no layout space; a null overlay is ignored.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.views.VisibilityListener;

// show or hide the overlay
class VisibilityCallback implements VisibilityListener {
    final SongActivityCreate activity;

    VisibilityCallback(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (null != activity.playerOverlay) {
            activity.playerOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
