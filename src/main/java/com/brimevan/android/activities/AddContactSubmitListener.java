package com.brimevan.android.activities;

import android.view.View;

/**
 * Click handler that saves the contact through the activity, the same call the editor's Done
 * action makes.
 */
class AddContactSubmitListener implements View.OnClickListener {
    final AddContactActivity activity;
    AddContactSubmitListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public void onClick(final View v) {
        activity.saveContact();
    }
}
