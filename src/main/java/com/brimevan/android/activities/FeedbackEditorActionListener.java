/*
 * Maps the keyboard's Done action on a feedback text field to a click on the action bar's right
 * icon, so pressing Done behaves like tapping that icon.
 */
package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FeedbackEditorActionListener implements TextView.OnEditorActionListener {
    final FeedbackActivity activity;

    FeedbackEditorActionListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks Done as consumed; other actions return false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.abView.getIvRight().performClick();
            return true;
        }
        return false;
    }
}
