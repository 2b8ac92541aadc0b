/*
 * Text watcher for an activation code field that moves focus between the code fields as characters
 * are added or deleted.
 */
package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class NumberInputWatcher extends SimpleTextWatcher {

    final ActivateNumberActivity activity;

    NumberInputWatcher(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        // A deletion in a one-character field, for example count 1 and after 0, resets the third
        // field to its mark and moves focus back to the second field.
        if (s.length() == 1 && (count > after)) {
            activity.codeInput3.setText("\u200e");
            activity.requestFocusOn(activity.codeInput2);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once the field holds two characters, focus moves on to the fourth field.
        if (s.length() == 2) {
            activity.requestFocusOn(activity.codeInput4);
        }
    }
}
