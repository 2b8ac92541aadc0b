/*
 * MediaSession callback that maps media-button key events to player actions and logs each one to
 * Analytics. Every handled key first calls schedulePlayback. Play, next and previous act only when
 * the app is visible, and pause acts only when something plays. While startScheduled is set,
 * events pass to the superclass unhandled.
 */
package com.brimevan.android.services;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.brimevan.android.libraries.Analytics;

class MediaButtonCallback extends MediaSession.Callback {
	
	final MusicAudioServiceForground player;
	
	MediaButtonCallback(MusicAudioServiceForground player) {
		this.player = player;
	}
	
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        if (player.startScheduled) return super.onMediaButtonEvent(mediaButtonIntent);
        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
        	KeyEvent event = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        	int keyCode = event.getKeyCode();
        	switch (keyCode) {
        	// The hook key toggles: it resumes only when nothing plays and the app is visible, and
        	// otherwise calls pausePlayback, so with the app hidden it pauses even when idle. It
        	// logs Play in both cases.
        	case KeyEvent.KEYCODE_HEADSETHOOK:
        		player.schedulePlayback();
        		if (!player.isAnyPlaying() && player.isAppVisible()) player.resumePlayback();
        		else player.pausePlayback();
        		Analytics.getInstance().trackEvent("Player", "Play");
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PLAY:
        		player.schedulePlayback();
        		if (!player.isAnyPlaying() && player.isAppVisible()) player.resumePlayback();
        		Analytics.getInstance().trackEvent("Player", "Play");
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PAUSE:
        		player.schedulePlayback();
        		if (player.isAnyPlaying()) player.pausePlayback();
        		Analytics.getInstance().trackEvent("Player", "Pause");
        		break;
        	case KeyEvent.KEYCODE_MEDIA_NEXT:
        		player.schedulePlayback();
        		if (player.isAppVisible()) player.skipNext(false);
        		Analytics.getInstance().trackEvent("Player", "Next");
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        		player.schedulePlayback();
        		if (player.isAppVisible()) player.skipPrevious(false);
        		Analytics.getInstance().trackEvent("Player", "Prev");
        		break;
        	}
        }
        // The superclass call runs for every event, handled or not.
        return super.onMediaButtonEvent(mediaButtonIntent);
    }
    
}
