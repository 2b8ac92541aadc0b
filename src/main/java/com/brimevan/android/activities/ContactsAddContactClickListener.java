/*
 * Opens AddContactActivity on each click; nothing here finishes ContactsActivity, so it stays on
 * the stack under the new screen.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

class ContactsAddContactClickListener implements View.OnClickListener {

    final ContactsActivity activity;

    ContactsAddContactClickListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        Intent addContactsIntent = new Intent(activity, AddContactActivity.class);
        activity.startActivity(addContactsIntent);
    }
}
