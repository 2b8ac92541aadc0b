/*
 * Button handler for the single-song deleted dialog: it clears errorDialog so that new dialogs can
 * be shown, then calls handleSongDeleted(true).
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

// handle dismiss after single song deleted
class DeletedDialogDismissListener implements DialogInterface.OnClickListener {
    final PlaybackDeletedReceiver receiver;

    DeletedDialogDismissListener(PlaybackDeletedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The field is cleared first because the receivers only build a dialog while errorDialog
        // is null.
        receiver.activity.errorDialog = null;
        receiver.activity.handleSongDeleted(true);
    }
}
