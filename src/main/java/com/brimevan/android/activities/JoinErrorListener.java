/*
 * Volley error callback for the messages screen. Whatever the error, it shows the same general
 * error message in a dialog.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.shellanoo.mm.R;

/**
 * Shows a general error dialog when a request fails.
 */
class JoinErrorListener implements Response.ErrorListener {
    final SongActivityMessages activity;

    JoinErrorListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Show dialog with error message
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(R.string.join_general_error_dialog_body)
                .setPositiveButton(R.string.button_ok_button,
                        new JoinErrorDismissListener(this))
                .create()
                .show();
    }
}
