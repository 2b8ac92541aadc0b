/*
 * Dialog button handler that cancels the dialog; it is the negative choice of the multi-delete
 * confirmation, so nothing is deleted.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MessageSelectionCallback callback;

    CancelClickListener(MessageSelectionCallback messageSelectionCallback) {
        callback = messageSelectionCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
