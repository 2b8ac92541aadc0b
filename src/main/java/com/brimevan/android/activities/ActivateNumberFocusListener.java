/*
 * Focus handler that empties the activity's first code field whenever the watched view gains
 * focus, so re-entering it starts blank; losing focus changes nothing.
 */
package com.brimevan.android.activities;

import android.view.View;

class ActivateNumberFocusListener implements android.view.View.OnFocusChangeListener {
    final ActivateNumberActivity activity;

    ActivateNumberFocusListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {

        if (hasFocus) {
            activity.codeInput1.setText("");
        }
    }
}
