/*
 * One-shot layout listener for the messages screen. After the first layout of the controls, it
 * loads model data, but only for an incoming message of the default type and only while the screen
 * is idle.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Tip;

/**
 * Once laid out, loads model data for an incoming message when idle.
 */
class IncomingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SongActivityMessages activity;

    IncomingLayoutListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so the check runs once and not on later layout
        // passes.
        ViewUtils.removeOnGlobalLayoutListener(activity.controlsWrapper, this);

        // The incoming flag defaults to false when the intent lacks the extra, so such launches
        // load nothing here.
        if (activity.isIdle() && activity.messageType == MessageType.DEFAULT.intValue()
                && activity.getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", false)) {
            activity.ensureModelData(new Tip[0]);
        }
    }
}
