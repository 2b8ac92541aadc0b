/*
 * Handles a successful activation request. It reads the optional "call" flag and stores the join
 * state and number details in shared preferences. It then opens ActivateNumberActivity with the
 * user id from the response and finishes the join screen. The "uid" value is required: without it
 * a JSONException skips the screen change and shows a general error, while the preference edits
 * already committed stay saved.
 */
package com.brimevan.android.activities;

import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

class JoinApproveResponseListener implements Response.Listener<JSONObject> {
    final JoinApproveNumberClickListener listener;

    JoinApproveResponseListener(JoinApproveNumberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Dismissed first so the progress dialog goes away on every response, including one that
        // later fails to parse.
        listener.activity.dismissProgressDialog();
        boolean callMeEnabled = false;
        try {
            // The cast needs "call" to be a JSON boolean; when the key is absent, get throws
            // JSONException and the flag stays false.
            callMeEnabled = (Boolean) response.get("call");
        } catch (JSONException ex) {
            // "call" is optional; without it the call-me option stays disabled
        }

        try {
            // commit() writes synchronously. Removing the two timer keys and setting
            // CALL_ME_COUNTDOWN_ENDED to false clears values left by an earlier attempt, and
            // ACTIVATE_CODE_TIME records when this code was requested.
            AppPreferences.getPrefs().edit()
                    .putString("COUNTRY_CODE", listener.countryCode)
                    .putString("PASSED_JOIN", Boolean.toString(true))
                    .putString("USER_NUMBER", listener.activity.phoneNumberField.getText().toString())
                    .putString("PHONE_NUMBER_ACTIVATE", listener.phoneNumber)
                    .putString("CALL_ME_ENABLED", String.valueOf(callMeEnabled))
                    .putLong("ACTIVATE_CODE_TIME", System.currentTimeMillis())
                    .putBoolean("CALL_ME_COUNTDOWN_ENDED", false)
                    .remove("mm:callme:timer")
                    .remove("mm:resend:start")
                    .commit();

            Intent intent = new Intent(listener.activity, ActivateNumberActivity.class);
            intent.putExtra("com.shellanoo.mm.EXTRA_USER_ID", response.getString("uid"));
            intent.putExtra("com.shellanoo.mm.CALL_ME_ENABLED", callMeEnabled);
            intent.putExtra("com.shellanoo.mm.EXTRA_NUMBER", listener.number);
            intent.putExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE", listener.activity.countryCodeField.getText().toString());
            // The same id, number and code are also kept in preferences under the intent extra
            // keys, so they stay available after this activity finishes.
            AppPreferences.setStringPref("com.shellanoo.mm.EXTRA_ID", response.getString("uid"));
            AppPreferences.setStringPref("com.shellanoo.mm.EXTRA_NUMBER", listener.activity.phoneNumberField.getText().toString());
            AppPreferences.setStringPref("com.shellanoo.mm.EXTRA_COUNTRY_CODE", listener.activity.countryCodeField.getText().toString());
            // The daily notification is scheduled only when the response enabled the call-me
            // option.
            if (callMeEnabled) {
                MessageUtils.scheduleDailyNotification(listener.activity);
            }
            // finish() after startActivity removes the join screen from the back stack, so Back
            // from the activation screen does not return here.
            listener.activity.startActivity(intent);
            listener.activity.finish();
        } catch (JSONException e) {
            MessageUtils.showGeneralError(listener.activity);
        }
    }
}
