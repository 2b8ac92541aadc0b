/*
 * Volley error handler that answers every error, of any kind, by calling
 * ContactsActivity.onMediaDeleted; the VolleyError itself is never read.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ContactsErrorListener implements Response.ErrorListener {

    final ContactsActivity activity;

    ContactsErrorListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onMediaDeleted();
    }
}
