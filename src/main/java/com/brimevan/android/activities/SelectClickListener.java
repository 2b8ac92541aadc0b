/*
 * Click handler on the create screen that restarts the idle timer and passes the clicked view to
 * onAddTextClick.
 */
package com.brimevan.android.activities;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    SelectClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.onAddTextClick(view);
    }
}
