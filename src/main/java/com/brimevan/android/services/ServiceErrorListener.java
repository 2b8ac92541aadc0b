/*
 * Volley error listener that hands any request failure to the player's handlePlaybackError without
 * looking at the error.
 */
package com.brimevan.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ServiceErrorListener implements Response.ErrorListener {
	
	final MusicAudioServiceForground player;
	
	ServiceErrorListener(MusicAudioServiceForground player) {
		this.player = player;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		player.handlePlaybackError();
	}

}
