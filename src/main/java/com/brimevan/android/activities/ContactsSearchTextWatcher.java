package com.brimevan.android.activities;

import android.os.Bundle;

import com.brimevan.android.libraries.SimpleTextWatcher;

import java.util.List;

/**
 * Keeps the contact search field in step: a lone typed space is dropped rather than searched, and
 * any other edit refilters and restarts the loader.
 */
class ContactsSearchTextWatcher extends SimpleTextWatcher {

    final ContactsActivity activity;

    ContactsSearchTextWatcher(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);

        //count the characters typed since the last change without additions
        if (after >= 1) {
            // Insertions add up, and any pure deletion (after == 0) resets to 0. E.g. typing "a"
            // then "b" gives 2.
            activity.selectionLength = activity.selectionLength + after;
        } else {
            activity.selectionLength = 0;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Bundle cursorLoaderParams = new Bundle();

        // Only a single new character ending in a space counts here; a space after other typed
        // characters falls through to a normal search.
        if (activity.selectionLength == 1 && s.toString().endsWith(" ")) {
            //a single space was typed
            List<Object> existingObjects = activity.searchView.getObjects();

            if (existingObjects != null && existingObjects.size() > 0) {
                //there are tokens, so remove only the typed text
                try {
                    // The range comes from the activity's selection fields; an exception such as a
                    // range past the text end is logged and the edit skipped.
                    activity.searchView.getEditableText().delete(activity.selectionStart,
                            activity.selectionStart + activity.selectionLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //no tokens yet, clear the field
                activity.searchView.setText("");
            }

            // Reset so the next typed character starts a fresh count.
            activity.selectionLength = 0;

        } else {
            //the content has changed
            String searchString = activity.cleanQuery(s.toString());

            cursorLoaderParams.putString("com.shellanoo.mm.EXTRA_QUERY", searchString);

            cursorLoaderParams.putSerializable("com.shellanoo.mm.EXTRA_EXISTING_RECENTS",
                    activity.adapter.getContacts());

            if (activity.adapter != null) {
                activity.filterContacts(searchString);
            }

            //restart the loader with what the user has entered
            activity.getLoaderManager().restartLoader(activity.loaderId, cursorLoaderParams, activity);
        }
    }
}
