/*
 * Result receiver for an ordered broadcast that skips to the next track via skipNext(true), unless
 * an earlier receiver put a true alive flag in the result extras.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerAliveCheckReceiver extends BroadcastReceiver {
	
	final MusicAudioServiceForground player;
	
	PlayerAliveCheckReceiver(MusicAudioServiceForground player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean alive = getResultExtras(true).getBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", false);
		if (!alive) {
			player.skipNext(true);
		}
	}

}
