/*
 * Positive-button handler for the multi-delete confirmation dialog. It passes the list positions
 * gathered when the dialog was built to the activity's deleteSelectedMedia, reaching the activity
 * through the multi-choice listener.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

import java.util.ArrayList;

class AllMusicConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AllMusicMultiChoiceListener listener;
    /**
     * Checked list positions captured when the dialog was created; they are not re-read from the
     * list when the button is pressed.
     */
    final ArrayList list;

    AllMusicConfirmDeleteListener(AllMusicMultiChoiceListener allMusicMultiChoiceListener, ArrayList array) {
        this.listener = allMusicMultiChoiceListener;
        this.list = array;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        listener.activity.deleteSelectedMedia(list);
    }
}
