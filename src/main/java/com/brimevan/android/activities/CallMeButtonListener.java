package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.request.CallMeRequest;

/**
 * Asks the server to phone the user and speak the code. One call is requested per interval
 * (callme.interval seconds) while this screen lives; taps before it has passed are ignored.
 */
class CallMeButtonListener implements View.OnClickListener {
    final ActivateNumberActivity activity;
    final long intervalSeconds;
    private long lastCallTime;

    CallMeButtonListener(ActivateNumberActivity activity, long intervalSeconds) {
        this.activity = activity;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if ((now - lastCallTime) / 1000 > intervalSeconds) {
            lastCallTime = now;
            activity.showProgressDialog(null, null);
            CallMeResponseListener listener = new CallMeResponseListener(activity);
            activity.requestQueue.add(CallMeRequest.callMe(activity.userId, listener, listener));
        }
    }
}
