/*
 * Handles the Done action from the comment field on the messages screen. Blank text hides the
 * keyboard and, 100 ms later through DelayedFocusRunnable, leaves comment mode. Non-blank text
 * calls isNetworkConnected, unless a send is already under way.
 */
package com.brimevan.android.activities;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brimevan.android.libraries.UiUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles Enter key.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

    final SongActivityMessages activity;

    EditorActionListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Because isNotBlank is negated, empty, null or whitespace-only text takes this
            // branch.
            if (!StringUtils.isNotBlank(activity.commentEdit.getText())) {
                // Hide keyboard on empty text
                UiUtils.hideKeyboard(activity, activity.commentEdit);
                new Handler().postDelayed(new DelayedFocusRunnable(this), 100L);
            } else if (!activity.sending) {
                // Send the message
                activity.isNetworkConnected();
            }
            // Done counts as consumed even when a send is under way and nothing happens; every
            // other action returns false, so its default handling runs.
            handled = true;
        }
        return handled;
    }
}
