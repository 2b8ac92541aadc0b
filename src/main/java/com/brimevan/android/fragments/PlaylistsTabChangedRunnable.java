/*
 * Hides the soft keyboard tied to the playlists fragment's search field, using the fragment's
 * Activity at the time it runs.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.libraries.UiUtils;

class PlaylistsTabChangedRunnable implements Runnable {
    final com.brimevan.android.fragments.PlaylistsFragment owner;

    PlaylistsTabChangedRunnable(com.brimevan.android.fragments.PlaylistsFragment playlistsFragment) {
        owner = playlistsFragment;
    }

    @Override
    public void run() {
        UiUtils.hideKeyboard(owner.getActivity(), owner.searchField);
    }
}
