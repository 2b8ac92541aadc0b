/*
 * OK handler for the dialog built by DeletedSongReceiver; it releases confirmDialog and asks the
 * activity to handle the deleted song.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class DeletedSongOkListener implements DialogInterface.OnClickListener {
    final DeletedSongReceiver receiver;

    DeletedSongOkListener(DeletedSongReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // confirmDialog must be set to null so that a later broadcast can show a new dialog.
        receiver.activity.confirmDialog = null;
        receiver.activity.handleSongDeleted(true);
    }
}
