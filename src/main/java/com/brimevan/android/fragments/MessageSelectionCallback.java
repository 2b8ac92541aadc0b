/*
 * Multi-choice action mode for the messages list. Starting the mode pauses recent-message
 * scanning, pull-to-refresh and search, and hides the keyboard; ending it restores them. The mode
 * title doubles as the running count of checked rows: onItemCheckedStateChanged keeps it and
 * onPrepareActionMode reads it to decide whether the add-contact action is shown.
 * onActionItemClicked turns the checked positions into delete, select-all or add-contact actions.
 */
package com.brimevan.android.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;

import java.util.ArrayList;

class MessageSelectionCallback implements AbsListView.MultiChoiceModeListener {
    final MessagesFragment fragment;

    MessageSelectionCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only positions whose flag is true are collected, because the array can also hold false
        // entries for rows that were unchecked. The values are list positions, not row ids.
        SparseBooleanArray array = fragment.listView.getCheckedItemPositions();
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0 ; i < array.size(); i++) {
            boolean keyPresent = array.valueAt(i);
            if (keyPresent) {
                int id = array.keyAt(i);
                ids.add(id);
            }
        }

        switch (item.getItemId()) {
            case R.id.action_delete: {
                // A single row is deleted at once; two or more first ask for confirmation, with
                // the count in the message.
                if (fragment.listView.getCheckedItemCount() == 1) {
                    fragment.deleteCheckedItems();
                } else {
                    // confirm
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setMessage(fragment.getString(R.string.inbox_delete_confirmation, fragment.listView.getCheckedItemCount()))
                            .setPositiveButton(fragment.getString(R.string.button_delete_button), new DeleteClickListener(this, ids))
                            .setNegativeButton(fragment.getString(R.string.button_cancel_button), new CancelClickListener(this));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                // The mode finishes while the dialog is still open, which clears the checks; the
                // dialog works from its own ids list built above.
                mode.finish();
                return true;
            }

            case R.id.action_select: {
                // select all the others
                for (int i = 0; i < fragment.listView.getCount(); i++) {
                    // only set it if it's currently unselected
                    if (!ids.contains(i)) {
                        // Every position not already in ids gets checked. For example, with 5 rows
                        // and positions 1 and 3 checked, rows 0, 2 and 4 are checked, and each
                        // check raises the title count through onItemCheckedStateChanged.
                        fragment.listView.setItemChecked(i, true);
                    }
                }
                // invalidate reruns onPrepareActionMode so the add action follows the new count;
                // the mode is not finished, so selection continues.
                mode.invalidate();
                return false;
            }

            case R.id.action_add: {
                // Only a single checked row opens the add-contact screen, with that row's
                // display_title passed as the number.
                if (ids.size() == 1) {
                    int itemId = ids.get(0);
                    Cursor cursor = (Cursor)fragment.listView.getItemAtPosition(itemId);
                    if (cursor != null) {
                        final String phoneNumber =
                                cursor.getString(cursor.getColumnIndex("display_title"));
                        // The screen opens 100 ms later through a Handler, after mode.finish()
                        // below has already run.
                        new Handler().postDelayed(new OpenAddContactRunnable(
                            this, phoneNumber), 100);


                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                    }
                }
                mode.finish();

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // These three steps pause scanning, pull-to-refresh and the host's state for as long as
        // rows are being selected; onDestroyActionMode reverses them.
        fragment.setScanForRecentMessages(false);
        fragment.pullToRefreshLayout.setEnabled(false);
        if (fragment.host != null) {
            fragment.host.setRefreshing(true);
        }
        UiUtils.hideKeyboard(fragment.getActivity(), fragment.searchEditText);

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_messages, menu);
        // Stored on the fragment so that other code there can reach the active mode.
        fragment.actionMode = mode;

        // disable the search view
        fragment.searchDisabled = true;

        // Returning true lets the mode start.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (fragment.host != null) {
            fragment.host.setRefreshing(false);
        }
        // Clearing the title resets the counter, so the next mode counts from 1 again.
        mode.setTitle(null);
        fragment.searchDisabled = false;
        // The search field fades back in once the mode ends.
        fragment.searchEditText.startAnimation(
                AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_fade_in));

        fragment.setScanForRecentMessages(true);
        fragment.actionModeTitle = null;
        fragment.pullToRefreshLayout.setEnabled(true);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The counter lives in the title: the first change sets "1", then each check adds one and
        // each uncheck subtracts one. For example, checking three rows and unchecking one gives 1,
        // 2, 3, 2.
        if (mode.getTitle() == null) {
            mode.setTitle(String.valueOf(1));
        } else {
            int currentTitle = Integer.parseInt(mode.getTitle().toString());
            if (checked) {
                currentTitle++;
            } else {
                currentTitle--;
            }
            mode.setTitle(String.valueOf(currentTitle));
        }

        // Reruns onPrepareActionMode so the title view and the add action follow the new count.
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mode.getTitle() != null) {
            // update the action mode title text
            int title = Integer.parseInt(mode.getTitle().toString());

            // The custom title view is created lazily, on the first prepare that has a count.
            if (fragment.actionModeTitle == null) {
                fragment.initActionModeView(mode);
            }

            if (fragment.actionModeTitle != null) {
                fragment.actionModeTitle.setText(title + "");
            }

            // For a count of 1, the add action shows only when the checked row has no display_name
            // and recipients_count is exactly 1; any other count hides it.
            if (title == 1) {
                SparseBooleanArray array = fragment.listView.getCheckedItemPositions();
                final ArrayList<Integer> ids = new ArrayList<Integer>();
                for (int i = 0; i < array.size(); i++) {
                    boolean keyPresent = array.valueAt(i);
                    if (keyPresent) {
                        int id = array.keyAt(i);
                        ids.add(id);
                    }
                }

                // get the item
                if (ids.size() > 0) {
                    int itemId = ids.get(0);
                    // The row is a Cursor from the list's adapter, so the display_name and
                    // recipients_count columns must exist in it.
                    Cursor cursor = (Cursor) fragment.listView.getItemAtPosition(itemId);
                    if (cursor != null) {
                        int peersCount = cursor.getInt(cursor.getColumnIndex("recipients_count"));
                        boolean hasDisplayName = cursor.getString(cursor.getColumnIndex("display_name")) != null;
                        boolean hasRecipients = peersCount == 1;

                        if (!hasDisplayName && hasRecipients) {
                            menu.findItem(R.id.action_add).setVisible(true);
                        } else {
                            menu.findItem(R.id.action_add).setVisible(false);
                        }
                    }
                }
            } else {
                menu.findItem(R.id.action_add).setVisible(false);
            }
        }
        return false;
    }
}
