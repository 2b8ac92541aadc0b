/*
 * Hides the soft keyboard for ExploreFragment's search field, using whatever activity the fragment
 * has when the runnable runs.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.libraries.UiUtils;

class ExploreHideKeyboardRunnable implements Runnable {
    final ExploreFragment owner;

    ExploreHideKeyboardRunnable(ExploreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.hideKeyboard(owner.getActivity(), owner.searchEditText);
    }
}
