/*
 * Positive-button handler of the number confirmation dialog: it records two analytics events,
 * shows a progress dialog and queues a SendActivationRequest for the full phone number. It passes
 * itself to the response and error listeners, which read its activity and stored strings once the
 * request completes.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.request.SendActivationRequest;

class JoinApproveNumberClickListener implements DialogInterface.OnClickListener {
    final JoinActivity activity;
    final String phoneNumber;
    final String countryCode;
    final String number;

    JoinApproveNumberClickListener(JoinActivity activity, String phoneNumber, String countryCode, String number) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().trackEvent("Join", "Approve Number");
        Analytics.getInstance().logFacebookSimpleEvent("ApproveNumber");
        // The progress dialog goes up before the request is queued because both listeners dismiss
        // it when the request ends.
        activity.showProgressDialog(null, null);
        activity.requestQueue.add(SendActivationRequest.create(phoneNumber,
                new JoinApproveResponseListener(this),
                new JoinApproveErrorListener(this)));
    }
}
