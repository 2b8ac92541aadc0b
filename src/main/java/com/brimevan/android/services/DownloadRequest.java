/*
 * Volley request that saves a response body to a file path and then asks DBIntentService to record
 * the download as complete. parseNetworkResponse runs first: it writes the bytes for a 200 status
 * and produces an error for any other status. Volley then calls deliverResponse only on success,
 * which sends the completion intent with the path and parsed uri. A write failure also sends an
 * ordered error broadcast whose final receiver is NoSdCardReceiver.
 */
package com.brimevan.android.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

class DownloadRequest extends Request {

	final DownloadService service;
	final String uri, path;
	final long messageId;
	final boolean onExternalStorage;
	
	DownloadRequest(DownloadService service, int method, String url, Response.ErrorListener listener, String path, long messageId, boolean onExternalStorage, String uri) {
		super(method, url, listener);
		this.service = service;
		this.path = path;
		this.messageId = messageId;
		this.onExternalStorage = onExternalStorage;
		this.uri = uri;
	}

	/**
	 * Reports every pair of requests as equal, so this method sets no order among queued requests.
	 */
	@Override
	public int compareTo(Object other) {
		return 0;
	}

	@Override
	protected void deliverResponse(Object response) {
		Intent intent = new Intent(service, DBIntentService.class)
			.setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE")
			.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
			.putExtra("com.shellanoo.mm.EXTRA_IS_MEDIA", false)
			.putExtra("com.shellanoo.mm.EXTRA_SUCCESS", true)
			.putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", onExternalStorage)
			.putExtra("com.shellanoo.mm.EXTRA_PATH", path)
			.putExtra("com.shellanoo.mm.EXTRA_URI", Uri.parse(uri));
		service.startService(intent);
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		if (response.statusCode == 200) {
			try {
				// Opening with append false truncates any existing file at path, so a repeat
				// download overwrites it rather than appending.
				FileOutputStream out = new FileOutputStream(path, false);
				try {
					IOUtils.write(response.data, out);
				} finally {
					out.close();
				}
				// A null cache entry keeps the response out of Volley's cache.
				return Response.success(new Object(), null);
			} catch (IOException e) {
				service.sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_ERROR")
					.putExtra("com.shellanoo.mm.EXTRA_ERROR_ACTION", "com.shellanoo.mm.ACTION_NO_SD_CARD"), null, new NoSdCardReceiver(this), null, Activity.RESULT_OK, null, null);
				return Response.error(new VolleyError(e));
			}
		}
		else {
			return Response.error(new VolleyError(response));
		}
	}

}
