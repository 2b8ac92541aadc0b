/*
 * Text watcher that moves focus to the second code field once the watched text is exactly one
 * character long, so a single typed digit advances to the next box. Other lengths, including zero
 * after a deletion, leave focus where it is.
 */
package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class ActivateNumberTextWatcher extends SimpleTextWatcher {

    final ActivateNumberActivity activity;

    ActivateNumberTextWatcher(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s) {

        final int len = s.length();
        if (len == 1) {

            activity.requestFocusOn(activity.codeInput2);
        }
    }
}
