/*
 * Turns a members lookup into a stored contact: it scans the response's members array for the
 * asked number and passes 1 or 0 to DBIntentService.upsertContact with the name and contact type.
 */
package com.brimevan.android.services;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the contact asked about, marked as a member when the server lists its number.
 */
class MembersResponseListener implements Response.Listener<JSONObject> {
    final DBIntentService service;
    final String number;
    final String name;
    final Integer contactType;

    MembersResponseListener(DBIntentService service, String number, String name, Integer contactType) {
        this.service = service;
        this.number = number;
        this.name = name;
        this.contactType = contactType;
    }

    @Override
    public void onResponse(JSONObject response) {
        int hasMm = 0;
        JSONArray members = response.optJSONArray("members");
        // A missing members array skips the loop and leaves hasMm at 0. Matching is exact string
        // equality, so a number written differently from the server's entry stays a non-member.
        for (int i = 0; members != null && i < members.length(); i++) {
            if (number.equals(members.optString(i))) {
                hasMm = 1;
            }
        }
        service.upsertContact(hasMm, number, name, contactType);
    }
}
