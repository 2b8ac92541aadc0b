/*
 * On dismiss, clears the activity's playlistDialog field, so onPause and later callers no longer
 * reach the closed dialog.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class PlaylistDialogDismissListener implements DialogInterface.OnDismissListener {

    final BaseActivity activity;

    PlaylistDialogDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.playlistDialog = null;
    }

}
