/*
 * Pauses playback when a broadcast's state extra is 0 and something is playing; a missing extra
 * also reads as 0, and other states are ignored.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetPlugReceiver extends BroadcastReceiver {
	
	final MusicAudioServiceForground player;
	
	HeadsetPlugReceiver(MusicAudioServiceForground player) {
		this.player = player;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("state", 0);
		if (state == 0 && player.isAnyPlaying()) {
			player.pausePlayback();
		}
    }
}
