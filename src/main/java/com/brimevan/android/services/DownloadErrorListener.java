/*
 * Volley error listener that turns any failed request into a reportDownloadFailed call on
 * DownloadService, passing the message id and storage flag captured at construction; the error
 * itself is not inspected.
 */
package com.brimevan.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DownloadErrorListener implements Response.ErrorListener {
	
	final DownloadService service;
	final long messageId;
	final boolean onExternalStorage;
	
	DownloadErrorListener(DownloadService service, long messageId, boolean onExternalStorage) {
		this.service = service;
		this.messageId = messageId;
		this.onExternalStorage = onExternalStorage;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		service.reportDownloadFailed(messageId, onExternalStorage);
	}

}
