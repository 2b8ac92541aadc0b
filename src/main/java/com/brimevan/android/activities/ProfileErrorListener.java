/*
 * Volley error handler for the profile request. It dismisses the activity's progress dialog first,
 * then shows the general error message, reaching the activity through the dialog listener.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.MessageUtils;

class ProfileErrorListener implements Response.ErrorListener {

    final ActivateDialogListener dialogListener;

    ProfileErrorListener(ActivateDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        dialogListener.activity.dismissProgressDialog();
        MessageUtils.showGeneralError(dialogListener.activity);
    }
}
