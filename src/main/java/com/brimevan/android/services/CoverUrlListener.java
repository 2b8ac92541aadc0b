/*
 * Volley success listener that reads a cover URL from a JSON reply. It either starts the cover
 * download through DownloadService or reports the download as failed, for the same message id and
 * storage flag.
 */
package com.brimevan.android.services;

import com.android.volley.Response;

import org.json.JSONObject;

class CoverUrlListener implements Response.Listener {
	
	final DownloadService service;
	final long messageId;
	final String path;
	final boolean onExternalStorage;
	
	CoverUrlListener(DownloadService service, String destination, long messageId, boolean onExternalStorage) {
		this.service = service;
		this.path = destination;
		this.messageId = messageId;
		this.onExternalStorage = onExternalStorage;
	}

	@Override
	public void onResponse(Object response) {
		handleCoverUrl((JSONObject)response);
	}

	/**
	 * optString yields an empty string when cover_url is absent, so a missing key takes the
	 * failure branch.
	 */
	public void handleCoverUrl(JSONObject json) {
    	String url = json.optString("cover_url");
    	
        if (url != null && url.length() > 0) {
        	service.downloadCover(url, path, messageId, onExternalStorage, 1);
        }
        else {
        	service.reportDownloadFailed(messageId, onExternalStorage);
        }
	}
	
}
