/*
 * OK-button handler for the explanation alert; it dismisses the dialog and does not use the
 * JoinWhyClickListener it keeps.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class JoinWhyDismissListener implements DialogInterface.OnClickListener {
    final JoinWhyClickListener listener;

    JoinWhyDismissListener(JoinWhyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
