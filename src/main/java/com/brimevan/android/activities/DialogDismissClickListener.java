/*
 * Button handler that dismisses the dialog it was clicked in, whatever button index it receives.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    DialogDismissClickListener(BaseActivity host) {
        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
