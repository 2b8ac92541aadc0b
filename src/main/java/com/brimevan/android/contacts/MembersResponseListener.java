/*
 * Handles the members lookup response by joining the non-empty strings of its members array with
 * commas and passing the result to DBIntentService as an update-contacts request.
 */
package com.brimevan.android.contacts;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.services.DBIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

class MembersResponseListener implements Response.Listener {

    final UnregisteredNumbersTask unregisteredTask;

    MembersResponseListener(UnregisteredNumbersTask task) {
        unregisteredTask = task;
    }

    public void handleMembersResponse(JSONObject result) {
        JSONArray members = result.optJSONArray("members");
        int size = members.length();
        String numbers = "";
        for (int i = 0; i < size; i++) {
            String number = members.optString(i);
            if (!MessageUtils.isNullOrEmpty(number)) {
                // Commas go only between kept entries, so ["a", "", "b"] gives "a,b".
                if (!numbers.isEmpty()) {
                    numbers += ",";
                }
                numbers = numbers + number;
            }
        }
        Context context = MMApplication.getAppContext();
        // When no entry is kept, the service still starts, with an empty string.
        context.startService(new Intent(context, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_UPDATE_MM_CONTACTS")
                .putExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER", numbers));
    }

    @Override
    public void onResponse(Object jsonObject) {
        handleMembersResponse((JSONObject) jsonObject);
    }
}
