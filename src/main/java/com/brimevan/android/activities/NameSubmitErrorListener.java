package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.MessageUtils;

/**
 * The name step stays open after an error, so the user can send the name again.
 */
class NameSubmitErrorListener implements Response.ErrorListener {
    final YourNameActivity activity;

    NameSubmitErrorListener(YourNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        MessageUtils.showGeneralError(activity);
    }
}
