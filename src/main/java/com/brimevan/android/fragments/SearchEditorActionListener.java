package com.brimevan.android.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevan.android.libraries.UiUtils;

/**
 * Only the Done action is acted on: the keyboard is hidden and focus is cleared. All other actions
 * are ignored.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final LibraryPageFragment fragment;
    final EditText searchText;

    SearchEditorActionListener(LibraryPageFragment fragment, EditText searchText) {
        this.fragment = fragment;
        this.searchText = searchText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            UiUtils.hideKeyboard(fragment.getActivity(), searchText);
            UiUtils.clearFocus(searchText);
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
