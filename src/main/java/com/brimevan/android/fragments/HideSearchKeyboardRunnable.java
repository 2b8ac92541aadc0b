package com.brimevan.android.fragments;

import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.views.ClearableEditText;

/**
 * getActivity is read when the delayed run happens, not when the runnable is posted. run calls
 * UiUtils.hideKeyboard.
 */
class HideSearchKeyboardRunnable implements Runnable {

    final LibraryPageFragment fragment;
    final ClearableEditText searchText;

    HideSearchKeyboardRunnable(LibraryPageFragment fragment, ClearableEditText searchText) {
        this.fragment = fragment;
        this.searchText = searchText;
    }

    @Override
    public void run() {

        UiUtils.hideKeyboard(fragment.getActivity(), searchText);
    }
}
