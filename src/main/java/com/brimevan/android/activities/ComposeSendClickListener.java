/*
 * Click handler on the messages screen that restarts the idle timer and then moves playback on to
 * the next item.
 */
package com.brimevan.android.activities;

import android.view.View;

class ComposeSendClickListener implements View.OnClickListener {
    final SongActivityMessages activity;

    ComposeSendClickListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.playNext();
    }
}
