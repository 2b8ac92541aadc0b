/*
 * Runs once a MediaPlayer finishes preparing a media item. It marks the primary player prepared,
 * saves a changed video id or newly learned duration through DBIntentService, and posts a
 * VideoOnEvent with the path. It then either starts playback after gaining audio focus or clears
 * the loading flag.
 */
package com.brimevan.android.services;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;

import com.brimevan.android.data.VideoOnEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.models.Media;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final MusicAudioServiceForground player;
	final Media media;
	final String path;
	
	MediaPreparedListener(MusicAudioServiceForground player, Media media, String path) {
		this.player = player;
		this.media = media;
		this.path = path;
	}
	
    public void onPrepared(MediaPlayer mp) {
    	player.primaryPrepared = true;
    	ContentValues values = null;
    	if (media.isSelected()) {
    		// The selection flag is cleared even when the id is null or 0, but the video_id update
    		// is only queued for a real id.
    		if (media.getId() != null && !media.getId().equals(0L)) {
    			values = new ContentValues();
    			values.put("video_id", media.getFileName());
    		}
    		media.setSelected(false);
    		
    	}
		int duration = mp.getDuration();
    	// Only fills in a duration the model lacks; getDuration can return -1 when unknown, which
    	// the > 0 test skips. Example: stored 0 and 183000 from the player stores 183000.
    	if (media.getDurationMs() == 0 && duration > 0) {
    		if (values == null) values = new ContentValues();
    		media.setDurationMs(Long.valueOf(duration));
    		values.put("duration", duration);
    	}
    	if (values != null) {
    		player.startService(new Intent(player, DBIntentService.class)
    			.setAction("com.shellanoo.mm.ACTION_UPDATE_MEDIA_VALUES")
    			.putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", media.getId())
    			.putExtra("com.shellanoo.mm.EXTRA_VALUES", values));
    	}
    	BusProvider.getBus().post(new VideoOnEvent(path));
    	if (player.autoPlayNext && !player.loading) {
    		if (player.requestAudioFocus())
    			player.resumePlayback();
    	}
    	else
    		player.loading = false;
    }
}
