package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class FourthDigitWatcher extends SimpleTextWatcher {

    final ActivateNumberActivity activity;

    FourthDigitWatcher(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Deleting from a one-character field puts the mark back in codeInput4 and moves focus
        // back to codeInput3.
        if (s.length() == 1 && count > after) {
            activity.codeInput4.setText("\u200e");
            activity.requestFocusOn(activity.codeInput3);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The mark plus the last digit: the code is complete, so it is submitted quietly.
        if (s.length() == 2) {
            activity.submitCode(true);
        }
    }
}
