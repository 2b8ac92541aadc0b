/*
 * Runnable form of hiding the soft keyboard for the messages search field, so the call can be
 * posted to run later.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.libraries.UiUtils;

class HideKeyboardRunnable implements Runnable {
    final MessagesFragment fragment;

    HideKeyboardRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        UiUtils.hideKeyboard(fragment.getActivity(), fragment.searchEditText);
    }
}
