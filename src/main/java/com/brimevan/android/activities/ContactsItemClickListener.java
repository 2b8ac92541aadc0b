/*
 * Toggles a contact as a recipient when a row of the contacts list is tapped. The row's tag gives
 * a cursor position. The adapter's cursor at that row supplies the recipient id and display
 * number. The adapter's selection state decides whether the tap removes or adds. Removing clears
 * the adapter flag and drops matching Contact tokens from searchView. Adding selects the recipient
 * in the activity, deletes typed search text tracked by selectionStart and selectionLength,
 * inserts a token and hides the keyboard.
 */
package com.brimevan.android.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Contact;
import com.shellanoo.mm.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class ContactsItemClickListener implements AdapterView.OnItemClickListener {

    final ContactsActivity activity;

    ContactsItemClickListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Taps are ignored while the list is disabled, leaving selections and tokens as they are.
        if (!activity.listView.isEnabled()) {
            return;
        }

        // Rows without a tag are skipped; only tagged rows carry the cursor position read next.
        if (view.getTag() != null) {

            // The tag under TAG_CURSOR_POSITION must hold an Integer, otherwise this cast throws.
            int cursorPosition = (int) view.getTag(R.id.TAG_CURSOR_POSITION);

            Cursor currentCursor = activity.adapter.getCursor();
            currentCursor.moveToPosition(cursorPosition);

            // Column 0 of the cursor is taken as the recipient id and column 1 as the display
            // number.
            String recipientId = currentCursor.getString(0);
            String displayNumber = currentCursor.getString(1);

            //get the correct number to display to the user
            if (StringUtils.isBlank(displayNumber)) {
                // A blank display number falls back to the formatted recipient id, or the id as
                // is when it does not parse.
                displayNumber = MessageUtils.formatPhoneNumber(recipientId);
            }

            Contact selectedContact = new Contact(recipientId, displayNumber);

            // The branch depends on the adapter's selection state for this recipient id, not on
            // the view's selected flag.
            if (activity.adapter.isSelected(recipientId)) {
                //this was already selected, remove it
                view.setSelected(false);
                activity.adapter.setSelected(recipientId, false);

                activity.adapter.notifyDataSetChanged();

                //remove the recipient
                if (selectedContact != null) {
                    List<Object> existingObjects = activity.searchView.getObjects();

                    if (existingObjects != null && existingObjects.size() > 0) {
                        //remove the matching token
                        for (Object obj : existingObjects) {
                            Contact c = (Contact) obj;

                            // Tokens match by id only, so every token carrying the same id is
                            // removed.
                            if (c != null && c.getId() != null && selectedContact.getId() != null &&
                                    c.getId().equals(selectedContact.getId())) {
                                activity.searchView.removeObject(obj);
                            }
                        }
                    }
                }
            } else {
                //this item was not selected!
                view.setSelected(true);
                activity.selectRecipient(recipientId);

                int searchContentLength = activity.searchView.getEditableText().length();

                // Clamps the start so the range ends at the text end: start 10 and length 4 with
                // 12 characters gives start 8.
                if ((activity.selectionStart + activity.selectionLength) > searchContentLength) {
                    activity.selectionStart = searchContentLength - activity.selectionLength;
                }

                try {
                    int baseline = 0;

                    if (activity.searchView.getObjects() != null) {
                        // The delete start is the token count times three, whatever selectionStart
                        // holds: two tokens give a start of 6.
                        baseline = activity.searchView.getObjects().size() * 3;
                    }

                    int upperBound = activity.selectionStart + activity.selectionLength;
                    // Editable.delete throws on a range out of bounds or with start above end; the
                    // catch only logs it, and the token is still added below.
                    activity.searchView.getEditableText().delete(baseline, upperBound);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.searchView.requestFocus();

                activity.searchView.addObject(selectedContact);
                // Resetting to 0 marks no typed text pending, which ContactsScrollListener checks
                // before hiding the keyboard on scroll.
                activity.selectionLength = 0;

                activity.searchView.clearFocus();
                UiUtils.hideKeyboard(activity, activity.searchView);
            }
        }
    }
}
