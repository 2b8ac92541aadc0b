/*
 * Runs the playlist search on every edit, passing the full current text to the fragment's
 * applySearch.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.libraries.SimpleTextWatcher;

class PlaylistsSearchWatcher extends SimpleTextWatcher {
    final PlaylistsFragment owner;

    PlaylistsSearchWatcher(PlaylistsFragment playlistsFragment) {
        owner = playlistsFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.applySearch(s);
    }
}
