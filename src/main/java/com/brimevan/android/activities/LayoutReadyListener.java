/*
 * One-shot global-layout listener: on the first layout pass it removes itself from controlsWrapper
 * and, if the activity is idle, calls ensureModelData with an empty Tip array.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Tip;

// show preview tips once the layout is done
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SongActivityCreate activity;

    LayoutReadyListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first stops the check from running again on every later layout
        // pass.
        ViewUtils.removeOnGlobalLayoutListener(activity.controlsWrapper, this);
        if (activity.isIdle()) {
            activity.ensureModelData(new Tip[0]);
        }
    }
}
