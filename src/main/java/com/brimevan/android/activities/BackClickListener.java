/*
 * Click listener that sends taps on its view to the activity's onBackPressed, so the view acts
 * like the system back key.
 */
package com.brimevan.android.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SongPlayerActivity activity;

    BackClickListener(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
