/*
 * Click handler for the feedback submit control; each tap calls activity.sendFeedback(), which
 * does the sending.
 */
package com.brimevan.android.activities;

import android.view.View;

class FeedbackSubmitClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSubmitClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendFeedback();
    }
}
