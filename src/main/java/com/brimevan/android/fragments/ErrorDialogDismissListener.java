/*
 * Click listener for an ExploreErrorListener dialog; its body is empty, so a click does nothing
 * apart from what the dialog itself does.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

class ErrorDialogDismissListener implements DialogInterface.OnClickListener {
    final ExploreErrorListener owner;

    ErrorDialogDismissListener(ExploreErrorListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
