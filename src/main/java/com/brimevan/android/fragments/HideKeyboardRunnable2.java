package com.brimevan.android.fragments;

import com.brimevan.android.libraries.UiUtils;

/**
 * Hides the soft keyboard for the fragment's search field when run.
 */
class HideKeyboardRunnable2 implements Runnable {
    final ExploreFragment owner;

    HideKeyboardRunnable2(ExploreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.hideKeyboard(owner.getActivity(), owner.searchEditText);
    }
}
