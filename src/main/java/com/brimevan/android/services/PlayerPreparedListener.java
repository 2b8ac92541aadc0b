/*
 * Once a MediaPlayer is prepared, resumes playback if autoPlayNext is on, loading is clear and
 * audio focus is granted. If autoPlayNext is off or loading is set, it clears loading instead.
 */
package com.brimevan.android.services;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final MusicAudioServiceForground player;
	
	PlayerPreparedListener(MusicAudioServiceForground player) {
		this.player = player;
	}
	
	public void onPrepared(MediaPlayer mp) 
    {
    	if (player.autoPlayNext && !player.loading) {
        	if (player.requestAudioFocus())
    			player.resumePlayback();
    	}
    	else 
    		player.loading = false; 	
    }
}
