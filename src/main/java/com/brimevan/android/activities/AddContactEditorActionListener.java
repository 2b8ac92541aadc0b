/*
 * Editor action handler that saves the contact through the activity when the keyboard's Done
 * action fires.
 */
package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddContactEditorActionListener implements TextView.OnEditorActionListener {
    final AddContactActivity activity;

    AddContactEditorActionListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public boolean onEditorAction(final TextView tv, final int action, final KeyEvent kEvent) {
        boolean isEventHandled = false;

        // Only Done triggers a save; Next, Go and other actions do nothing here.
        if (action == EditorInfo.IME_ACTION_DONE) {
            activity.saveContact();
        }

        // Reports every action as unhandled, even after a save, so the framework may still apply
        // its default handling.
        return isEventHandled;
    }
}
