/*
 * Success handler for the message load request: the JSON body goes as a string extra, with the
 * load-messages action, to DBIntentService for storage. The application context is used, so
 * starting the service does not need the fragment to still be attached.
 */
package com.brimevan.android.fragments;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.services.DBIntentService;

import org.json.JSONObject;

class LoadMessagesResponseListener implements Response.Listener {
    final MessagesFragment fragment;

    LoadMessagesResponseListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void handleResponse(JSONObject response) {
        // store this data using the background service
        final Context context = MMApplication.getAppContext();
        Intent intent = new Intent(context, DBIntentService.class);
        intent.setAction("com.shellanoo.mm.ACTION_LOAD_MESSAGES");
        intent.putExtra("com.shellanoo.mm.EXTRA_JSON", response.toString());
        context.startService(intent);
    }

    @Override
    public void onResponse(Object arg0) { handleResponse((JSONObject) arg0);
    }
}
