/*
 * After a drag-and-drop move, sends the full playlist order to the database service. The two
 * positions passed in are not used. Instead, every item currently held by the fragment's adapter
 * is read in list order, and its id and rank are sent together in one update intent.
 */
package com.brimevan.android.fragments;

import android.content.Intent;

import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.models.RankedItem;
import com.brimevan.android.services.DBIntentService;

import java.util.ArrayList;

class PlaylistMovedListener implements com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener {

    final PlaylistsFragment owner;
    private final SortableListAdapter adapter;

    PlaylistMovedListener(PlaylistsFragment playlistsFragment, SortableListAdapter sortableListAdapter) {
        owner = playlistsFragment;
        adapter = sortableListAdapter;
    }

    @Override
    public void onItemMoved(int originalPosition, int newPosition) {
        // Parallel lists: entry k of ids and entry k of ranks describe the same playlist, both as
        // strings. For example, ids ["7","3"] go with ranks ["0","1"].
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> ranks = new ArrayList<String>();
        final ArrayList<RankedItem> playlists;
        playlists = (ArrayList<RankedItem>) ((SortableListAdapter) owner.adapter)
                .getItems();
        for (int i = 0; i < playlists.size(); i++) {
            ids.add(String.valueOf(playlists.get(i).getId()));
            ranks.add(String.valueOf(playlists.get(i).getRank()));
        }
        // The whole list is sent, not just the moved pair, so the service receives the rank of
        // every playlist in one request.
        owner.getActivity().startService(
                new Intent(owner.getActivity(), DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_UPDATE_PLAYLIST_ORDER")
                        .putStringArrayListExtra("com.shellanoo.mm.EXTRA_IDS_LIST", ids)
                        .putStringArrayListExtra("com.shellanoo.mm.EXTRA_ORDER_LIST", ranks));
    }
}
