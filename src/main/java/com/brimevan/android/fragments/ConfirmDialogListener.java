/*
 * Confirm-button listener for ExploreErrorListener; onClick has an empty body, so pressing it
 * triggers nothing beyond the dialog's default behaviour.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ExploreErrorListener owner;

    ConfirmDialogListener(ExploreErrorListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
