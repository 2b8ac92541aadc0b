/*
 * Consumes long clicks on whatever view it is attached to by always returning true, so no other
 * long-click handling runs for that view.
 */
package com.brimevan.android.fragments;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
    final PlaylistsFragment owner;

    ConsumeLongClickListener(PlaylistsFragment playlistsFragment) {
        owner = playlistsFragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
