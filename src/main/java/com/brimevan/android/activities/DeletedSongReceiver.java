/*
 * Broadcast receiver that shows a song-deleted dialog with an OK button that cannot be cancelled,
 * unless one of the activity's three tracked dialogs is already open. It then aborts the
 * broadcast, which stops lower-priority receivers of the ordered broadcast from getting it.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.shellanoo.mm.R;

class DeletedSongReceiver extends BroadcastReceiver {
    final SongPlayerActivity activity;

    DeletedSongReceiver(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.resetIdleTimer();
        // Checking all three dialog fields keeps a second dialog from being stacked over one
        // already tracked in them.
        if (activity.confirmDialog == null && activity.optionsDialog == null && activity.errorDialog == null) {
            activity.confirmDialog = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(R.string.song_deleted_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new DeletedSongOkListener(this)).create();
            activity.confirmDialog.show();
        }
        // The broadcast is aborted whether or not a dialog was shown.
        abortBroadcast();
    }
}
