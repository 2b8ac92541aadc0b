/*
 * Broadcast receiver that holds the AudioInfoService it was built with; its onReceive takes no
 * action on any broadcast it gets.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioInfoReceiver extends BroadcastReceiver {
	
	final AudioInfoService service;
	
	AudioInfoReceiver(AudioInfoService service) {
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
