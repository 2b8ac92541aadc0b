package com.brimevan.android.fragments;

import com.brimevan.android.libraries.SimpleTextWatcher;

class ExploreSearchWatcher extends SimpleTextWatcher {

    final ExploreFragment fragment;

    ExploreSearchWatcher(ExploreFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The comparison ignores case, so "Rock" to "rock" starts no new search. A real change
        // resets the expanded sections before storing the query and filtering.
        if (fragment.searchQuery == null || !fragment.searchQuery.equalsIgnoreCase(s.toString())) {
            if (fragment.searchAdapter != null) {

                fragment.searchAdapter.resetMoreShown();

                fragment.showingPlaylistSection = false;
                fragment.showingRecentSection = false;
            }

            fragment.searchQuery = s.toString();
            fragment.filterSearch(s);
        }
    }
}
