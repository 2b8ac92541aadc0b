/*
 * Click handler on the messages screen that restarts the idle timer and then shows the reply
 * options.
 */
package com.brimevan.android.activities;

import android.view.View;

class MessageOptionsClickListener implements View.OnClickListener {
    final SongActivityMessages activity;

    MessageOptionsClickListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetIdleTimer();
        activity.showReplyOptions();
    }
}
