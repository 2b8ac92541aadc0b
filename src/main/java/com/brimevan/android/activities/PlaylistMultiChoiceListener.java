/*
 * Drives the list's contextual action mode for DraggablePlaylistActivity. Entering the mode sets
 * up the drag manager, move listener, long-press drag start and click listener, sets inActionMode
 * and hides the send button. Leaving it restores the click handler and send button, reloads the
 * playlist and posts a LibraryDataInvalidatedEvent on the bus. The mode title holds the checked
 * count as a decimal string.
 */
package com.brimevan.android.activities;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.DragStartListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.shellanoo.mm.R;

import java.util.ArrayList;

class PlaylistMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    final DraggablePlaylistActivity activity;

    PlaylistMultiChoiceListener(DraggablePlaylistActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        //update the title in the CAB with the number of checked items
        if (mode.getTitle() == null) {
            // A null title means the first change in this mode, set to 1 without reading checked;
            // after that the title is parsed, so "3" plus an uncheck gives "2".
            mode.setTitle(String.valueOf(1));
        } else {
            // parseInt needs the title to hold only the count; onDestroyActionMode resets it to
            // null for the next mode.
            int count = Integer.parseInt(mode.getTitle().toString());
            if (checked) {
                count++;
            } else {
                count--;
            }
            mode.setTitle(String.valueOf(count));
        }
        // invalidate() makes the mode call onPrepareActionMode again.
        mode.invalidate();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean returnValue = false;

        //Respond to clicks on the actions in the CAB
        SparseBooleanArray selectedItems = activity.listView.getCheckedItemPositions();
        ArrayList<Integer> selectedItemsToDelete = new ArrayList<Integer>();

        for (int i = 0; i < selectedItems.size(); i++) {
            // The checked positions can include entries mapped to false after an uncheck, so only
            // true entries are collected.
            if (selectedItems.valueAt(i)) {
                selectedItemsToDelete.add(selectedItems.keyAt(i));
            }
        }
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Delete hands over the positions and finishes the mode, which runs
                // onDestroyActionMode; any other item returns false.
                activity.removeSelectedFromPlaylist(selectedItemsToDelete);
                mode.finish(); //Action picked, so close the CAB
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate the menu for the CAB
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_single_playlist, menu);

        // Drag and drop is enabled only for playlists with a positive id, while the drag listeners
        // below are set in every case.
        if (activity.playlist.getId() > 0) {
            activity.listView.enableDragAndDrop();
        }

        if (activity.sendButton != null) {
            activity.sendButton.setVisibility(View.GONE);
        }

        activity.listView.setDraggableManager(new TouchViewDraggableManager(R.id.root_view));
        activity.listView.setOnItemMovedListener(new PlaylistItemMovedListener(activity, activity.songsAdapter));
        activity.listView.setOnItemLongClickListener(new DragStartListener(activity.listView));
        activity.listView.setOnItemClickListener(new PlaylistItemClickListener(PlaylistMultiChoiceListener.this));

        activity.inActionMode = true;
        // Rows redraw after inActionMode is set, so the adapter sees the new flag.
        activity.songsAdapter.notifyDataSetChanged();

        activity.actionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Restore the list when the CAB is removed
        mode.setTitle(null);

        if (activity.playlist.getId() > 0) {
            activity.listView.disableDragAndDrop();
        }

        // The send button comes back only when sending is enabled, both views exist and the
        // adapter holds songs.
        if (activity.sendEnabled && activity.sendButton != null && activity.songsAdapter != null && activity.songsAdapter.getCount() > 0) {
            activity.sendButton.setVisibility(View.VISIBLE);
        }

        activity.listView.setOnItemClickListener(new PlaylistResetItemClickListener(PlaylistMultiChoiceListener.this));
        activity.inActionMode = false;
        activity.songsAdapter.notifyDataSetChanged();

        // Reloading and posting the invalidation event refresh the data after any deletes or moves
        // made during the mode.
        activity.reloadPlaylist();
        BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing to update
        return false;
    }
}
