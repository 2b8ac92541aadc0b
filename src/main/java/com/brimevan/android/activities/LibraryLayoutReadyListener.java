/*
 * One-shot layout listener for the library screen; on the first layout it unregisters itself from
 * the controls wrapper and then loads model data if the screen is idle.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Tip;

class LibraryLayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SongActivityLibrary activity;

    LibraryLayoutReadyListener(SongActivityLibrary activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(activity.controlsWrapper, this);
        if (activity.isIdle()) {
            activity.ensureModelData(new Tip[0]);
        }
    }
}
