/*
 * Click handler that opens the search results of the playlists fragment it was created with.
 */
package com.brimevan.android.fragments;

import android.view.View;

class OpenSearchClickListener implements View.OnClickListener {
    final PlaylistsFragment owner;

    OpenSearchClickListener(PlaylistsFragment playlistsFragment) {
        owner = playlistsFragment;
    }

    @Override
    public void onClick(View v) {
        owner.openSearchResults();
    }
}
