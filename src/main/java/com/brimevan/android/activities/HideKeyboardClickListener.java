/*
 * Click handler on the messages screen that hides the keyboard for the comment field, schedules
 * HideKeyboardDelayedRunnable for 100 ms later, and then calls onBackPressed.
 */
package com.brimevan.android.activities;

import android.os.Handler;
import android.view.View;

import com.brimevan.android.libraries.UiUtils;

class HideKeyboardClickListener implements View.OnClickListener {
    final SongActivityMessages activity;

    HideKeyboardClickListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UiUtils.hideKeyboard(activity, activity.commentEdit);
        // showCommentMode(true) runs 100 ms later, after onBackPressed has already run.
        new Handler().postDelayed(new HideKeyboardDelayedRunnable(this), 100L);
        activity.onBackPressed();
    }
}
