/*
 * Removes swiped-away rows from the sortable adapter once the dismiss animation reports them.
 */
package com.brimevan.android.fragments;

import android.view.ViewGroup;

import com.brimevan.android.adapters.SortableListAdapter;

class PlaylistDismissCallback implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback {
    final PlaylistsFragment owner;
    private final SortableListAdapter adapter;

    PlaylistDismissCallback(PlaylistsFragment playlistsFragment, SortableListAdapter sortableListAdapter) {
        owner = playlistsFragment;
        adapter = sortableListAdapter;
    }

    @Override
    public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
        // Positions arrive sorted from highest to lowest, so removing each one in turn never
        // shifts an index still to be removed. For example, [5, 2] removes item 5 and then item 2.
        for (int position : reverseSortedPositions) {
            adapter.remove(position);
        }
    }
}
