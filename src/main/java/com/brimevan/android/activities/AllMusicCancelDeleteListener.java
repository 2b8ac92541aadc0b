package com.brimevan.android.activities;

import android.content.DialogInterface;

/**
 * Negative-button handler for the multi-delete confirmation dialog; it only cancels the dialog, so
 * nothing is deleted.
 */
class AllMusicCancelDeleteListener implements DialogInterface.OnClickListener {
    final AllMusicMultiChoiceListener listener;

    AllMusicCancelDeleteListener(AllMusicMultiChoiceListener allMusicMultiChoiceListener) {
        this.listener = allMusicMultiChoiceListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
