/*
 * Volley error listener for GCMIntentService requests whose onErrorResponse ignores the error.
 */
package com.brimevan.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SilentErrorListener implements Response.ErrorListener {
	
	final GCMIntentService service;
	
	SilentErrorListener(GCMIntentService service) {
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
