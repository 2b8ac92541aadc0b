/*
 * Volley success callback that prefills the country-code field from the response's "code" value.
 * It acts only while the field is blank, so a code the user already typed is never overwritten. It
 * accepts only a non-blank, all-digit string, and a missing "code" key is logged and ignored.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

class JoinCodeResponseListener implements Response.Listener<JSONObject> {
    final JoinActivity activity;

    JoinCodeResponseListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (StringUtils.isBlank(activity.countryCodeField.getText())) {
            String defaultCountry;
            try {
                defaultCountry = response.getString("code");
                if (StringUtils.isNotBlank(defaultCountry) && StringUtils.isNumeric(defaultCountry)) {
                    activity.countryCodeField.setText(defaultCountry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
