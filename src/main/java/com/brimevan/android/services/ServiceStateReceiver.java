/*
 * Result receiver for an ordered broadcast. A true alive flag in the result extras drops the
 * foreground notification, while a false one shows it if primary or secondary playback is running
 * and the service is not already in the foreground. Either way it then calls startPositionUpdates.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ServiceStateReceiver extends BroadcastReceiver {
	
	final MusicAudioServiceForground player;
	
	ServiceStateReceiver(MusicAudioServiceForground player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = getResultExtras(true);
		boolean alive = bundle != null ? bundle.getBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", false) : false;
		if (alive) {
			if (player.isForeground) player.stopForegroundNotification();
		}
		else {
			if ((player.isAnyPlaying() || player.isSecondaryPlaying()) && player.isForeground == false) player.updateForegroundNotification();
		}
		player.startPositionUpdates();
	}

}
