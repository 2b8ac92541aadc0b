/*
 * Ordered-broadcast receiver for a song deleted during playback. The direction extra, 1 by
 * default, decides the response: 3 shows nothing, and any other value lets a single-song extra
 * choose between an OK-only dialog kept in errorDialog and a retry-or-skip dialog kept in
 * optionsDialog. Either dialog closes a pending confirmDialog first. In every case it sets an
 * is-alive flag in the result extras and aborts the broadcast.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.shellanoo.mm.R;

class PlaybackDeletedReceiver extends BroadcastReceiver {
    final SongPlayerActivity activity;

    PlaybackDeletedReceiver(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.resetIdleTimer();
        // A missing extra counts as 1; the same value goes to the skip listener, where 2 means
        // skip back and any other value means skip forward.
        int delta = intent.getIntExtra("com.shellanoo.mm.EXTRA_DIRECTION_PREV", 1);
        // Example: a value of 3 skips every dialog but still reaches the result extras and the
        // abort below.
        boolean autoSkip = delta != 3;
        if (autoSkip) {
            boolean singleSong = intent.getBooleanExtra("com.shellanoo.mm.EXTRA_IS_SINGLE", false);
            if (singleSong) {
                activity.resetIdleTimer();
                // only show a dialog if no retry/skip dialog is showing yet
                if (activity.optionsDialog == null && activity.errorDialog == null) {
                    // handle single song
                    if (activity.confirmDialog != null) {
                        // An open confirm dialog from DeletedSongReceiver is closed and forgotten,
                        // so only the new dialog remains.
                        activity.confirmDialog.dismiss();
                        activity.confirmDialog = null;
                    }
                    activity.errorDialog = new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(R.string.song_deleted_dialog_body)
                            .setNegativeButton(R.string.button_ok_button, new DeletedDialogDismissListener(this)).create();
                    activity.errorDialog.show();
                }
            } else if (activity.optionsDialog == null && activity.errorDialog == null) {
                if (activity.confirmDialog != null) {
                    activity.confirmDialog.dismiss();
                    activity.confirmDialog = null;
                }
                // OK retries through handleSongDeleted; Skip moves in the direction given by
                // delta.
                activity.optionsDialog = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(R.string.song_deleted_dialog_body)
                        .setPositiveButton(R.string.button_ok_button, new RetryDeletedClickListener(this))
                        .setNegativeButton(R.string.button_skip_button, new SkipDeletedClickListener(this, delta)).create();
                activity.resetIdleTimer();
                activity.optionsDialog.show();
            }
        }

        // Passing true makes getResultExtras create the bundle when the broadcast carried none, so
        // putBoolean never runs on null.
        Bundle deliverExtras = getResultExtras(true);
        deliverExtras.putBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", true);
        // Aborting keeps lower-priority receivers from handling this broadcast as well.
        abortBroadcast();
    }
}
