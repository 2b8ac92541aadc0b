package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.MessageUtils;

/**
 * A wrong or expired code (or a failed request): the error is shown and the code entry starts
 * again from the first digit.
 */
class CodeSubmitErrorListener implements Response.ErrorListener {
    final ActivateNumberActivity activity;

    CodeSubmitErrorListener(ActivateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgressDialog();
        MessageUtils.showGeneralError(activity);
        activity.clearCode();
    }
}
