package com.brimevan.android.fragments;

import com.brimevan.android.libraries.SimpleTextWatcher;

/**
 * Every text change goes straight to applySearch on the owner, with no delay or filtering.
 */
class ApplySearchTextWatcher extends SimpleTextWatcher {

    final BaseSearchFragment owner;

    ApplySearchTextWatcher(BaseSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        owner.applySearch(s);
    }
}
