/*
 * Runnable that calls resumePlayback on the player each time it runs.
 */
package com.brimevan.android.services;

class StartPlaybackRunnable implements Runnable {
	
	final MusicAudioServiceForground player;
	
	StartPlaybackRunnable(MusicAudioServiceForground player) {
		this.player = player;
	}
	
    public void run() {
    	player.resumePlayback();
    }
}
