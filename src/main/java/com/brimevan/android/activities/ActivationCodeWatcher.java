/*
 * Moves focus across the activity's code boxes: once the watched text reaches two characters,
 * focus goes to the third box, and deleting the only character of a one-character text resets the
 * second box and returns focus to the first.
 */
package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class ActivationCodeWatcher extends SimpleTextWatcher {

    final ActivateNumberActivity activity;

    ActivationCodeWatcher(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 2) {
            activity.requestFocusOn(activity.codeInput3);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
        // count > after means characters are being removed, e.g. a backspace replaces 1 character
        // with 0.
        if (s.length() == 1 && count > after) {
            activity.codeInput2.setText("\u200E");
            activity.requestFocusOn(activity.codeInput1);
        }
    }
}
