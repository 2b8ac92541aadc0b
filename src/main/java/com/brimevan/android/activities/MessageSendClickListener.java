/*
 * Click handler on the messages screen that restarts the idle timer and then moves playback to the
 * next item.
 */
package com.brimevan.android.activities;

import android.view.View;

class MessageSendClickListener implements View.OnClickListener {
    final SongActivityMessages activity;

    MessageSendClickListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.playNext();
    }
}
