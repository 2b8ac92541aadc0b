/*
 * Skip button handler for the deleted-song dialog: it clears optionsDialog and tells the playback
 * service to skip, backwards when direction is 2 and forwards for any other value.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

// skip to next or previous from dialog
class SkipDeletedClickListener implements DialogInterface.OnClickListener {
    final PlaybackDeletedReceiver receiver;
    final int direction;

    SkipDeletedClickListener(PlaybackDeletedReceiver receiver, int direction) {
        this.receiver = receiver;
        this.direction = direction;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        receiver.activity.optionsDialog = null;
        // Example: the receiver's default direction of 1 takes the skipNext branch.
        if (direction == 2) {
            receiver.activity.playbackService.skipPrevious(true);
        } else {
            receiver.activity.playbackService.skipNext(true);
        }
    }
}
