/*
 * Cancel button of the invite dialog: it records a "Join" analytics event labelled "Cancel" and
 * then cancels the dialog, so no invite text is shared.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

import com.brimevan.android.libraries.Analytics;

class InviteCancelClickListener implements DialogInterface.OnClickListener {
    final MessagesFragment fragment;

    InviteCancelClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // analytics
        Analytics.getInstance().trackEventWithLabel("Join", "Invite Dialog", "Cancel");
        dialog.cancel();
    }
}
