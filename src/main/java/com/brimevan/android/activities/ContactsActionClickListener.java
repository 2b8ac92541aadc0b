/*
 * Click handler that passes every click on its view straight to ContactsActivity.onDoneClicked,
 * with no checks of its own.
 */
package com.brimevan.android.activities;

import android.view.View;

class ContactsActionClickListener implements View.OnClickListener {

    final ContactsActivity activity;

    ContactsActionClickListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onDoneClicked();
    }
}
