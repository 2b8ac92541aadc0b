package com.brimevan.android.activities;

import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;

import org.json.JSONObject;

/**
 * The code was accepted: the validation state, the code and the user id are saved (the name step
 * and the launcher read them), the call-me countdown and the join reminder stop, and the name step
 * opens.
 */
class CodeSubmitSuccessListener implements Response.Listener<JSONObject> {
    final ActivateNumberActivity activity;
    final String code;
    final long start;

    CodeSubmitSuccessListener(ActivateNumberActivity activity, String code, long start) {
        this.activity = activity;
        this.code = code;
        this.start = start;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.dismissProgressDialog();
        Analytics.getInstance().trackEventWithValue("Join", "Code Validated",
                System.currentTimeMillis() - start);

        // PASSED_VALIDATION is a string, as getPassedValidation reads it. The user id sent with
        // the code is the one the activate request sends as PHONE_NUMBER.
        AppPreferences.getPrefs().edit()
                .putString("PASSED_VALIDATION", Boolean.toString(true))
                .putString("ACTIVATION_CODE", code)
                .putString("PHONE_NUMBER", activity.userId)
                .commit();

        if (activity.callMeTimer != null) {
            activity.callMeTimer.cancel();
            activity.callMeTimer = null;
        }
        MessageUtils.cancelDailyNotification(activity);

        activity.startActivity(new Intent(activity, YourNameActivity.class));
        activity.finish();
    }
}
