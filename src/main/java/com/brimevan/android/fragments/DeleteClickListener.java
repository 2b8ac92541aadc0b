/*
 * Positive button of the multi-delete confirmation. It passes the checked list positions, captured
 * when the dialog was built, to the messages fragment's deleteSelected.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final MessageSelectionCallback callback;
    final ArrayList checkedIds;

    DeleteClickListener(MessageSelectionCallback messageSelectionCallback, ArrayList ids) {
        callback = messageSelectionCallback;
        checkedIds = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        callback.fragment.deleteSelected(checkedIds);
    }
}
