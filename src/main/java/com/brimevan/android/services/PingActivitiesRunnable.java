/*
 * Sends the ping-activities ordered broadcast with the player's focusHelper as final receiver, so
 * focusHelper sees whatever result data earlier receivers set.
 */
package com.brimevan.android.services;

import android.app.Activity;
import android.content.Intent;

class PingActivitiesRunnable implements Runnable {
	
	final MusicAudioServiceForground player;
	
	PingActivitiesRunnable(MusicAudioServiceForground player) {
		this.player = player;
	}
	
    public void run() {
    	player.sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_PING_ACTIVITIES"), null, player.focusHelper, null, Activity.RESULT_OK, null, null);
    }
}
