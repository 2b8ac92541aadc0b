/*
 * Broadcast receiver holding the player reference; onReceive does nothing with either the
 * broadcast or any result data.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerNoOpReceiver extends BroadcastReceiver {
	
	final MusicAudioServiceForground player;
	
	PlayerNoOpReceiver(MusicAudioServiceForground player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
