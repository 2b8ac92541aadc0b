/*
 * Handles a swipe dismissal by removing each dismissed position from the sortable adapter, in the
 * order the positions array lists them.
 */
package com.brimevan.android.activities;

import android.view.ViewGroup;

import com.brimevan.android.adapters.SortableListAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

class PlaylistItemDeleteCallback implements OnDismissCallback {

    private final SortableListAdapter adapter;
    final DraggablePlaylistActivity activity;

    public PlaylistItemDeleteCallback(DraggablePlaylistActivity _activity, PlaylistSongsAdapter adapter) {
        activity = _activity;
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(ViewGroup viewGroup, int[] positions) {
        for (int position : positions) {
            adapter.remove(position);
        }
    }
}
