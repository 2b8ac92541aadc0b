/*
 * Drives multi-select on the playlist screen: shows the action menu, keeps a count of checked rows
 * in the action mode's title, and deletes the checked items when delete is chosen.
 */
package com.brimevan.android.activities;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.shellanoo.mm.R;

import java.util.ArrayList;

class SinglePlaylistMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	final PlaylistActivity activity;
	SinglePlaylistMultiChoiceListener(PlaylistActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.action_mode_single_playlist, menu);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False reports that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		SparseBooleanArray positions = activity.listView.getCheckedItemPositions();
		ArrayList<Integer> checkedIntArr = new ArrayList<Integer>();
		for (int i = 0; i < positions.size(); i++) {
			// The checked-positions array can hold entries set to false, so only true entries are
			// collected.
			if (positions.valueAt(i)) {
				checkedIntArr.add(positions.keyAt(i));
			}
		}

		switch (item.getItemId()) {
		case R.id.action_delete:
			activity.removeSelectedMedia(checkedIntArr);
			// Finishing the mode after deletion leaves selection mode.
			mode.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing the title lets the next action mode start its count from null.
		mode.setTitle(null);
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// The title doubles as the counter: the first change sets "1" and later ones add or
		// subtract, so "3" becomes "2" when a row is unchecked.
		if (mode.getTitle() == null) {
			mode.setTitle(String.valueOf(1));
		} else {
			int count = Integer.parseInt(mode.getTitle().toString());
			if (checked) {
				count++;
			} else {
				count--;
			}

			mode.setTitle(String.valueOf(count));
		}

		// Invalidating makes onPrepareActionMode run again.
		mode.invalidate();
	}
}
