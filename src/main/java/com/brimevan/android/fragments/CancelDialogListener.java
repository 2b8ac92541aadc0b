/*
 * Button listener created for ExploreErrorListener; its click handler is empty, so a click has no
 * effect beyond the dialog's own handling.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ExploreErrorListener owner;

    CancelDialogListener(ExploreErrorListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
