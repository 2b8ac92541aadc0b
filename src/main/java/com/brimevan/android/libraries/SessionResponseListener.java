/*
 * Volley listener for the log upload that casts the response to JSONObject and then ignores it;
 * any other response type throws ClassCastException.
 */
package com.brimevan.android.libraries;

import com.android.volley.Response;

import org.json.JSONObject;

class SessionResponseListener implements Response.Listener
{
	final Analytics analytics;
	
	SessionResponseListener(Analytics analytics)
	{
		this.analytics = analytics;
	}
	
	public void handleSessionResponse(final JSONObject response)
	{
		// the response is ignored
	}

	@Override
	public void onResponse(Object response)
	{
		handleSessionResponse((JSONObject) response);
	}
}
