/*
 * Forwards taps on list rows, made while the playlist action mode is active, to the fragment
 * reached through the multi-choice listener's owner field. Rows stay tappable in selection mode
 * and still reach the fragment's playlist click handling.
 */
package com.brimevan.android.fragments;

import android.view.View;
import android.widget.AdapterView;

class ActionModeItemClickListener implements AdapterView.OnItemClickListener {
    final com.brimevan.android.fragments.PlaylistsMultiChoiceListener owner;

    ActionModeItemClickListener(com.brimevan.android.fragments.PlaylistsMultiChoiceListener multiChoiceListener) {
        owner = multiChoiceListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.owner.onPlaylistClicked(parent, view, position, id);
    }
}
