/*
 * Runs the playlists list's contextual action mode, in which one playlist can be selected for
 * rename or delete and rows can be dragged into a new order. Creating the mode hides search and
 * the new-playlist label, inflates the menu, enables drag and drop with a listener that saves the
 * order, and sets selectionEnabled so the adapter redraws rows with drag handles. Destroying the
 * mode reverses these steps. Checking a row unchecks all others, and the menu offers rename and
 * delete only for a selected playlist with a positive id.
 */
package com.brimevan.android.fragments;

import android.app.Dialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.libraries.DragStartListener;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.RankedItem;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;

import java.util.ArrayList;

class PlaylistsMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    /**
     * Fragment whose list, adapter, search field and flags this listener changes; the helper
     * listeners reach the fragment through this field.
     */
    final com.brimevan.android.fragments.PlaylistsFragment owner;

    PlaylistsMultiChoiceListener(com.brimevan.android.fragments.PlaylistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only entries whose value is true are collected, because the sparse array can also hold
        // positions that were checked and then unchecked.
        SparseBooleanArray checked = owner.listView.getCheckedItemPositions();
        ArrayList<Integer> selectedItems = new ArrayList<Integer>();
        for (int i = 0; i < checked.size(); i++)
            // Item position in adapter
            if (checked.valueAt(i)) selectedItems.add(checked.keyAt(i));
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Delete hands the checked rows to the fragment and then ends the mode.
                owner.deleteCheckedPlaylists();
                mode.finish();
                return true;
            case R.id.action_rename:
                // Rename acts on the first checked position. Under the single-check rule in
                // onItemCheckedStateChanged, that is the only checked row. onPrepareActionMode
                // hides rename when nothing is checked, so the list is not empty here.
                final RankedItem i = (RankedItem) owner.listView.getItemAtPosition(selectedItems.get(0));
                final int playlistId = i.getId();
                String playlistName = i.getTitle();
                final Dialog dialog = new Dialog(owner.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.playlist_dialog);
                ((TextView) dialog.findViewById(R.id.playlist_dialog_body)).setText(owner
                        .getString(R.string.playlists_rename_body));
                final MMEditText et = (MMEditText) dialog.findViewById(R.id.et_playlist_name);
                // The field starts with the current name and puts the cursor after its last
                // character.
                et.setText(playlistName);
                et.setSelection(playlistName.length());
                dialog.findViewById(R.id.cancel_button).setOnClickListener(
                        new com.brimevan.android.fragments.DismissDialogListener(this, dialog));
                ((TextView) dialog.findViewById(R.id.tv_save)).setText(owner
                        .getString(R.string.button_ok_button));
                // Save receives the item and its id, so it can update the title in memory and ask
                // the service to rename the playlist. The keyboard is requested visible when the
                // dialog opens.
                dialog.findViewById(R.id.save_button).setOnClickListener(
                        new com.brimevan.android.fragments.RenameSaveListener(this, et, i, playlistId, dialog));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                // The action mode ends right after the dialog is shown, so the list leaves
                // selection mode while the user types.
                mode.finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // If a host is set, it is told that an action mode is running.
        if (owner.host != null) owner.host.setActionModeActive(true);
        
        owner.setSearchVisible(false);
        if (owner.addPlaylistHeader != null)
            owner.addPlaylistHeader.findViewById(R.id.textViewNewPlaylist)
                    .setVisibility(View.GONE);

        UiUtils.hideKeyboard(owner.getActivity(), owner.searchField);

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_multi_playlists, menu);

        // Drags start from each row's root view, and every completed move triggers
        // PlaylistMovedListener, which saves the new order.
        owner.listView.enableDragAndDrop();
        owner.listView.setDraggableManager(
                new com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager(R.id.root_view));
        owner.listView.setOnItemMovedListener(new com.brimevan.android.fragments.PlaylistMovedListener(
                owner,
                (SortableListAdapter) owner.adapter));

        // Allow user to start drag by longclicking a list item
        owner.listView.setOnItemLongClickListener(new DragStartListener(owner.listView));
        // Taps during the mode still reach the fragment's playlist click handler.
        owner.listView.setOnItemClickListener(new com.brimevan.android.fragments.ActionModeItemClickListener(
                this));

        // selectionEnabled is set before the adapter refresh, so getView redraws every row with
        // its drag handle.
        owner.selectionEnabled = true;
        ((SortableListAdapter) owner.adapter).notifyDataSetChanged();
        owner.actionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        if (owner.host != null) owner.host.setActionModeActive(false);

        // Teardown undoes what creation changed: the search field fades back in, the padding view
        // is hidden, the list is re-enabled and the new-playlist label is shown again.
        mode.setTitle(null);
        UiUtils.animateVisibility(owner.getActivity(), R.anim.abc_fade_in, View.VISIBLE, owner.searchField);
        owner.paddingView.setVisibility(View.INVISIBLE);
        owner.listView.setEnabled(true);
        if (owner.addPlaylistHeader != null)
            owner.addPlaylistHeader.findViewById(R.id.textViewNewPlaylist)
                    .setVisibility(View.VISIBLE);

        owner.listView.disableDragAndDrop();
        // Drag and drop is switched off, and taps go through RestoreItemClickListener, which also
        // calls the fragment's playlist click handler.
        owner.listView.setOnItemClickListener(new com.brimevan.android.fragments.RestoreItemClickListener(this));

        // Clearing the flag before the refresh makes getView hide the drag handles and reset the
        // cover margins.
        owner.selectionEnabled = false;
        ((SortableListAdapter) owner.adapter).notifyDataSetChanged();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        SparseBooleanArray checkedPositions = owner.listView.getCheckedItemPositions();
        ArrayList<Integer> selectedItems = new ArrayList<Integer>();
        for (int i = 0; i < checkedPositions.size(); i++)
            // Item position in adapter
            if (checkedPositions.valueAt(i)) selectedItems.add(checkedPositions.keyAt(i));
        // When a row becomes checked, every other checked row is unchecked, so at most one
        // playlist stays selected. For example, with row 2 checked, checking row 5 unchecks row 2.
        // Unchecking a row changes nothing else.
        if (checked)
            // Make sure only that position is checked
            for (int i = 0; i < selectedItems.size(); i++)
                if (selectedItems.get(i) != position) owner.listView.setItemChecked(selectedItems.get(i),
                        false);

        // Invalidating the mode makes the framework run onPrepareActionMode again, so the menu
        // follows the new selection.
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        SparseBooleanArray checked = owner.listView.getCheckedItemPositions();
        ArrayList<Integer> selectedItems = new ArrayList<Integer>();

        for (int i = 0; i < checked.size(); i++)
            // Item position in adapter
            if (checked.valueAt(i)) selectedItems.add(checked.keyAt(i));

        // With nothing checked, mItem stays null and both actions are hidden.
        RankedItem mItem = null;
        if (selectedItems.size() > 0)

            mItem = (RankedItem) owner.listView.getItemAtPosition(selectedItems.get(0));

        // Rename and delete are offered only for positive playlist ids
        if (mItem != null) {
            // An id of 0 or below hides both actions, while an id of 12 shows them.
            final Integer playlistId = mItem.getId();
            menu.findItem(R.id.action_rename)
                    .setVisible(playlistId > 0);
            menu.findItem(R.id.action_delete)
                    .setVisible(playlistId > 0);

        } else {
            menu.findItem(R.id.action_rename).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return false;
    }

}
