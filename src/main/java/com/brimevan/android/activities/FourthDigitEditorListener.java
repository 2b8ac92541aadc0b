/*
 * Handles the keyboard action on the fourth code field of ActivateNumberActivity.
 */
package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FourthDigitEditorListener implements TextView.OnEditorActionListener {
    final ActivateNumberActivity activity;

    FourthDigitEditorListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits the code, telling the user when it is too short.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.submitCode(false);
            // Returning true consumes Done, so the field's default Done handling does not also
            // run.
            return true;
        }
        // Any other action is left to the field's default handling.
        return false;
    }
}
