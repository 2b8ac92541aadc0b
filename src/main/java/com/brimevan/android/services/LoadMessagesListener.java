/*
 * Volley success listener that forwards a JSON reply, as a string extra, to DBIntentService with
 * the load-messages action. It starts the service from the application context rather than from
 * the GCMIntentService it holds.
 */
package com.brimevan.android.services;

import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;

import org.json.JSONObject;

class LoadMessagesListener implements Response.Listener {
	
	final GCMIntentService service;
	
	LoadMessagesListener(GCMIntentService service) {
		this.service = service;
	}

	@Override
	public void onResponse(Object response) {
		loadMessages((JSONObject)response);
	}

	public void loadMessages(JSONObject json) {
		MMApplication.getAppContext().startService(new Intent(MMApplication.getAppContext(), DBIntentService.class)
        	.setAction("com.shellanoo.mm.ACTION_LOAD_MESSAGES")
        	.putExtra("com.shellanoo.mm.EXTRA_JSON", json.toString()));
	}
	
}
