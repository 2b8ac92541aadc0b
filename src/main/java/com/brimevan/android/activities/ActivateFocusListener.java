/*
 * Focus listener that, each time its view gains focus, replaces the text of the activity's
 * codeInput2 with a fixed one-character string, discarding whatever was there; losing focus does
 * nothing.
 */
package com.brimevan.android.activities;

import android.view.View;

class ActivateFocusListener implements View.OnFocusChangeListener {
    final ActivateNumberActivity activity;

    ActivateFocusListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.codeInput2.setText("\u200e");
        }
    }
}
