package com.brimevan.android.activities;

import com.android.volley.Response;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account is active: the signing pair from the response is saved with the user id and name
 * (the launcher and the request signing read them), the registration time is kept and the
 * invite question is asked.
 */
class NameSubmitSuccessListener implements Response.Listener<JSONObject> {
    final YourNameActivity activity;
    final String name;

    NameSubmitSuccessListener(YourNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            AppPreferences.saveCredentials(response.getString("token"),
                    response.getString("secret"), AppPreferences.getPhoneNumber(), name);
            // The cached credentials are read again, so the own number and token are current
            // at once.
            AppConstants.getInstance().loadData();
            AppPreferences.setLongPref("REGISTRATION_TIME", System.currentTimeMillis());
            activity.showInviteDialog();
        } catch (JSONException e) {
            MessageUtils.showGeneralError(activity);
        }
    }
}
