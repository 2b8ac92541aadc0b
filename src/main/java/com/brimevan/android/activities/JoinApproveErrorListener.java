/*
 * Volley error callback for the activation request started by JoinApproveNumberClickListener. It
 * reaches the JoinActivity through that listener, removes the progress dialog shown before the
 * request, then shows the general error message.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.MessageUtils;

class JoinApproveErrorListener implements Response.ErrorListener {
    final JoinApproveNumberClickListener listener;

    JoinApproveErrorListener(JoinApproveNumberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.activity.dismissProgressDialog();
        MessageUtils.showGeneralError(listener.activity);
    }
}
