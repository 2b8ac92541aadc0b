/*
 * After a drag moves a playlist item, sends the whole current order to DBIntentService. The move
 * positions are not used. Instead every item in the activity's songsAdapter is read, so the result
 * depends on the adapter's order at the time of the call.
 */
package com.brimevan.android.activities;

import android.content.Intent;

import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.models.MediaPosition;
import com.brimevan.android.services.DBIntentService;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import java.util.ArrayList;

class PlaylistItemMovedListener implements OnItemMovedListener {

    private final SortableListAdapter adapter;
    final DraggablePlaylistActivity activity;

    public PlaylistItemMovedListener(DraggablePlaylistActivity _activity, PlaylistSongsAdapter adapter) {
        activity = _activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemMoved(int originalPosition, int newPosition) {
        ArrayList<String> idsList = new ArrayList<String>();
        ArrayList<String> orderList = new ArrayList<String>();

        ArrayList<MediaPosition> items = (ArrayList<MediaPosition>) activity.songsAdapter.getItems();

        // Builds two parallel lists: index i of idsList is an item's media id and index i of
        // orderList that item's stored position, both as strings.
        for (int i = 0; i < items.size(); i++) {
            idsList.add(String.valueOf(items.get(i).getMedia().getId()));
            orderList.add(String.valueOf(items.get(i).getPosition()));
        }

        // The intent carries the playlist id and both lists; an empty adapter sends two empty
        // lists.
        activity.startService(new Intent(activity, DBIntentService.class).setAction("com.shellanoo.mm.ACTION_UPDATE_SINGLE_PLAYLIST_ORDER")
                .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", activity.playlist.getId()).putStringArrayListExtra("com.shellanoo.mm.EXTRA_IDS_LIST", idsList)
                .putStringArrayListExtra("com.shellanoo.mm.EXTRA_ORDER_LIST", orderList));
    }
}
