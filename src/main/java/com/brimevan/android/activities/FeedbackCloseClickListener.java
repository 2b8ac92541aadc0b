/*
 * Click handler that closes the feedback screen by finishing the FeedbackActivity it holds, doing
 * nothing else.
 */
package com.brimevan.android.activities;

import android.view.View;

class FeedbackCloseClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackCloseClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
