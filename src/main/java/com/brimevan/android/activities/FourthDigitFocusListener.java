package com.brimevan.android.activities;

import android.view.View;

class FourthDigitFocusListener implements View.OnFocusChangeListener {
    final ActivateNumberActivity activity;

    FourthDigitFocusListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Every focus gain replaces the content with a single left-to-right mark.
        if (hasFocus) {
            activity.codeInput4.setText("\u200e");
        }
    }
}
