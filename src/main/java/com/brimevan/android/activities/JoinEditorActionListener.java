/*
 * Maps the keyboard's Done action on the join form to activity.showConfirmDialog(), the same step
 * the submit button triggers, and consumes only that action.
 */
package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class JoinEditorActionListener implements TextView.OnEditorActionListener {
    final JoinActivity activity;

    JoinEditorActionListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.showConfirmDialog();
            return true;
        }
        return false;
    }
}
