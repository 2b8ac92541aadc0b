/*
 * MediaPlayer error listener that returns false, which tells MediaPlayer the error went unhandled,
 * so MediaPlayer then calls any OnCompletionListener set on it.
 */
package com.brimevan.android.services;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
	
	final MusicAudioServiceForground player;
	
	MediaErrorListener(MusicAudioServiceForground player) {
		this.player = player;
	}

    @Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
