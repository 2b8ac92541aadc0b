/*
 * Dialog button handler that finishes ContactsActivity whatever button id arrives, so any dialog
 * using it ends the screen.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class ContactsDialogClickListener implements DialogInterface.OnClickListener {

    final ContactsActivity activity;

    ContactsDialogClickListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
