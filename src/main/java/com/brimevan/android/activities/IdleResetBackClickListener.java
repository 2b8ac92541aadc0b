/*
 * Click handler on the create screen that restarts the idle timer and then runs the normal
 * back-button behavior.
 */
package com.brimevan.android.activities;

import android.view.View;

class IdleResetBackClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    IdleResetBackClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.onBackPressed();
    }
}
