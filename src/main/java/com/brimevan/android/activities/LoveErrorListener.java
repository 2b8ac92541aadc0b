/*
 * Volley error callback for a love request on the messages screen. It sets the love state back to
 * idle, restores the default love icon, and shows a general error dialog that cannot be cancelled.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.TransferStatus;
import com.shellanoo.mm.R;

class LoveErrorListener implements Response.ErrorListener {
    final SongActivityMessages activity;

    LoveErrorListener(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Clear love
        activity.loveState = TransferStatus.IDLE;
        // The state and the icon are reset together, so the icon matches loveState after a
        // failure.
        activity.loveIcon.setBackgroundResource(R.drawable.tab_love);

        // Show dialog with error message
        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(R.string.join_general_error_dialog_body)
            .setPositiveButton(R.string.button_ok_button,
                new LoveErrorDismissListener(this))
            .create()
            .show();
    }
}
