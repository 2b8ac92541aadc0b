package com.brimevan.android.activities;

import android.view.View;

/**
 * Click handler that closes the add-contact screen by finishing its activity.
 */
class AddContactCloseListener implements View.OnClickListener {
    final AddContactActivity activity;

    AddContactCloseListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
