/*
 * Volley success handler that only dismisses the activity's progress dialog, reached through the
 * dialog listener; the response JSON is not read.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;

import org.json.JSONObject;

class ProfileSuccessListener implements Response.Listener<JSONObject> {

    final ActivateDialogListener dialogListener;

    ProfileSuccessListener(ActivateDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onResponse(final JSONObject responseJson) {

        dialogListener.activity.dismissProgressDialog();
    }
}
