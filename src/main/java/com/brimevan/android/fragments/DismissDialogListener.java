/*
 * Closes the given dialog when its view is clicked. The playlist rename dialog's cancel button
 * uses it. The stored multi-choice listener is kept but never read here.
 */
package com.brimevan.android.fragments;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final com.brimevan.android.fragments.PlaylistsMultiChoiceListener owner;
    final Dialog dialog;

    DismissDialogListener(
            com.brimevan.android.fragments.PlaylistsMultiChoiceListener multiChoiceListener,
            Dialog dialog) {
        owner = multiChoiceListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
