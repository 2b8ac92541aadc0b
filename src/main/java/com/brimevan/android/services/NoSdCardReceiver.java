/*
 * Result receiver for the ordered error broadcast sent by DownloadRequest when writing a file
 * fails; its onReceive takes no action.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoSdCardReceiver extends BroadcastReceiver {
	
	final DownloadRequest request;
	
	NoSdCardReceiver(DownloadRequest request) {
		this.request = request;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
