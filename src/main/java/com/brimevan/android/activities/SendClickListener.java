/*
 * Click handler on the create screen that restarts the idle timer and then sends the message.
 */
package com.brimevan.android.activities;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    SendClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.sendMessage();
    }
}
