/*
 * Runnable that sets the right margin of videoFrameLayout back to zero and requests a new layout
 * so the change takes effect.
 */
package com.brimevan.android.activities;

import android.widget.FrameLayout;

class RightMarginResetTask implements Runnable {
    final SongPlayerActivity activity;

    RightMarginResetTask(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // The cast requires FrameLayout params on the view; any other params type throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.videoFrameLayout.getLayoutParams();
        params.rightMargin = 0;
        activity.videoFrameLayout.setLayoutParams(params);
        activity.videoFrameLayout.requestLayout();
    }
}
