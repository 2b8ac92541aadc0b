/*
 * Click handler on the create screen that restarts the idle timer and then updates the attribution
 * box through a static accessor on SongPlayerActivity.
 */
package com.brimevan.android.activities;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    SubmitClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        SongPlayerActivity.accessUpdateAttributionBox(activity);
    }
}
