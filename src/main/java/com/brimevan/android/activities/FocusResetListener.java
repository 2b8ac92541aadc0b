/*
 * Focus handler for the third code field on the activation screen; each time the field gains focus
 * its content is replaced with the mark, and losing focus changes nothing.
 */
package com.brimevan.android.activities;

import android.view.View;

class FocusResetListener implements View.OnFocusChangeListener {
    final ActivateNumberActivity activity;

    FocusResetListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
            // Put a left-to-right mark in the field
            activity.codeInput3.setText("\u200e");
        }
    }
}
