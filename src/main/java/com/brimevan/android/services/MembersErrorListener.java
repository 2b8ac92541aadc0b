package com.brimevan.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The server could not say whether the number is a member: the contact is stored as a non-member.
 */
class MembersErrorListener implements Response.ErrorListener {
    final DBIntentService service;
    final String number;
    final String name;
    final Integer contactType;

    MembersErrorListener(DBIntentService service, String number, String name, Integer contactType) {
        this.service = service;
        this.number = number;
        this.name = name;
        this.contactType = contactType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.upsertContact(0, number, name, contactType);
    }
}
