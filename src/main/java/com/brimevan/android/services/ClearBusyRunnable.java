/*
 * Clears the player's startScheduled flag, after which both media-button callbacks act on key
 * events again.
 */
package com.brimevan.android.services;

class ClearBusyRunnable implements Runnable {
	
	final MusicAudioServiceForground player;
	
	ClearBusyRunnable(MusicAudioServiceForground player) {
		this.player = player;
	}
	
    public void run() {
    	player.startScheduled = false;
    }
}
