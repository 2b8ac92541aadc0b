/*
 * Retry button handler for the playlist deleted-song dialog: it clears optionsDialog so that new
 * dialogs can appear, then calls handleSongDeleted(true).
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class RetryDeletedClickListener implements DialogInterface.OnClickListener {
    final PlaybackDeletedReceiver receiver;

    RetryDeletedClickListener(PlaybackDeletedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        receiver.activity.optionsDialog = null;
        receiver.activity.handleSongDeleted(true);
    }
}
