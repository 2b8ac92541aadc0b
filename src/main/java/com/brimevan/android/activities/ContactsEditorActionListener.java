package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brimevan.android.libraries.UiUtils;

import java.util.List;

/**
 * Editor actions on the search field: delete keys drop the newest token, and Done hides the
 * keyboard and sends only when nothing matched.
 */
class ContactsEditorActionListener implements TextView.OnEditorActionListener {

    final ContactsActivity activity;

    ContactsEditorActionListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {

        if (actionId == KeyEvent.KEYCODE_DEL || actionId == KeyEvent.KEYCODE_FORWARD_DEL) {

            List<Object> toggles = activity.searchView.getObjects();

            //see if there are any toggles
            if (toggles != null && toggles.size() > 0) {
                // Only the last token in getObjects() is removed; with no tokens nothing changes,
                // but the event is still consumed.
                activity.searchView.removeObject(toggles.get(
                        toggles.size() - 1));
            }

            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            //the user pressed done on the keyboard
            UiUtils.hideKeyboard(activity,
                    activity.searchView);
            UiUtils.clearFocus(
                    activity.searchView);

            //take the typed text as a number when the search found nothing

            if (activity.searchView != null &&
                    activity.searchView.getEditableText() != null) {

                // Only when no contact matched; otherwise Done just hides the keyboard.
                if (activity.adapter.getCount() == 0) {
                    activity.addTypedRecipient();
                }
            }
        }

        // False leaves Done and every other action to the default editor handling.
        return false;
    }
}
