package com.brimevan.android.activities;

import com.brimevan.android.libraries.SimpleTextWatcher;

/**
 * Watches the phone number field. The number is only read on submit, so typing needs no
 * handling here.
 */
class PhoneNumberTextWatcher extends SimpleTextWatcher {
    final JoinActivity activity;

    PhoneNumberTextWatcher(JoinActivity activity) {
        this.activity = activity;
    }
}
