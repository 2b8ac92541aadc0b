/*
 * Forwards list row taps to the fragment's playlist click handler after the action mode ends,
 * reaching the fragment through the multi-choice listener's owner field.
 */
package com.brimevan.android.fragments;

import android.view.View;
import android.widget.AdapterView;

class RestoreItemClickListener implements AdapterView.OnItemClickListener {
    final com.brimevan.android.fragments.PlaylistsMultiChoiceListener owner;

    RestoreItemClickListener(com.brimevan.android.fragments.PlaylistsMultiChoiceListener multiChoiceListener) {
        owner = multiChoiceListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.owner.onPlaylistClicked(parent, view, position, id);
    }
}
