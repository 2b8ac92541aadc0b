/*
 * Runs the contextual action mode used to multi-select songs in the all-music list. Starting the
 * mode hides the search box and keyboard, and each check toggle updates a running count kept as
 * the mode title. The delete action removes one item at once or asks for confirmation when several
 * are checked. Ending the mode clears the title and shows search again.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;

import java.util.ArrayList;

class AllMusicMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final AllMusicActivity activity;

    AllMusicMultiChoiceListener(AllMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        SparseBooleanArray checked = activity.listView.getCheckedItemPositions();
        ArrayList<Integer> selectedIds = new ArrayList<>();
        // Keeps only positions whose flag is true, because the sparse array can also hold entries
        // for rows that were unchecked again.
        for (int i = 0; i < checked.size(); i++)
            if (checked.valueAt(i))
                selectedIds.add(checked.keyAt(i));
        switch (item.getItemId()) {
            case R.id.action_delete:
                // A single checked item is deleted with no dialog. With two or more, the count
                // goes into the confirmation message and the positions go to the confirm handler.
                if (activity.listView.getCheckedItemCount() == 1) {
                    activity.deleteSelectedMedia(selectedIds);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(activity.getString(R.string.all_music_delete_confirmation, activity.listView.getCheckedItemCount()))
                            .setPositiveButton(activity.getString(R.string.button_delete_button), new AllMusicConfirmDeleteListener(this, selectedIds))
                            .setNegativeButton(activity.getString(R.string.button_cancel_button), new AllMusicCancelDeleteListener(this));

                    AlertDialog alert = dialog.create();
                    alert.show();
                }
                // The mode ends at once, before the dialog is answered. The positions already sit
                // in selectedIds, which the confirm handler holds.
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.setSearchVisible(false);
        UiUtils.hideKeyboard(activity, activity.searchInput);
        mode.getMenuInflater().inflate(R.menu.action_mode_single_playlist, menu);
        activity.actionMode = mode;
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        int selectCount;
        // The title doubles as the selection counter. A null title means this is the first check.
        // Otherwise it is parsed and moved by one, e.g. title "3" plus a new check gives "4", and
        // an uncheck gives "2".
        if (mode.getTitle() == null) {
            selectCount = 1;
        } else {
            String amountStr = mode.getTitle().toString();
            int amount = Integer.parseInt(amountStr);
            selectCount = checked ? amount + 1 : amount - 1;
        }

        mode.setTitle(String.valueOf(selectCount));
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mode.setTitle(null);
        activity.setSearchVisible(true);
    }

}
