/*
 * MediaSession callback that maps headset and media keys onto player actions and logs each one to
 * Analytics. Play, pause, next and previous first call schedulePlayback and then act. The hook key
 * works from a click time stored in preferences: a quick second press skips ahead, and any other
 * press toggles playback. While startScheduled is set, every event goes to the superclass
 * unhandled.
 */
package com.brimevan.android.services;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.Analytics;

class HeadsetMediaCallback extends MediaSession.Callback {
	
	final MusicAudioServiceForground player;
	
	HeadsetMediaCallback(MusicAudioServiceForground player) {
		this.player = player;
	}
	
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
    	if (player.startScheduled) return super.onMediaButtonEvent(mediaButtonIntent);
        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
            KeyEvent event = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            int keyCode = event.getKeyCode();
        	// Only the hook case filters on ACTION_DOWN; the other cases act on whatever key
        	// action arrives.
        	switch (keyCode) {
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
        	case KeyEvent.KEYCODE_HEADSETHOOK:
        		// a second press within 500 ms of the previous one skips to the next track
        		player.pendingPosition = AppPreferences.getLongPref("headphoneClickTime", 0L);
        		if (event.getAction() == KeyEvent.ACTION_DOWN) {
        			// Example: with a stored time of 10000, presses at 10300 and 10450 both skip,
        			// because the stored time only changes on a toggle; a press at 10600 toggles
        			// and stores 10600. The >= test sends a stored time later than the press, such
        			// as one saved before the uptime clock restarted, to the toggle branch.
        			if (event.getDownTime() >= player.pendingPosition
        					&& event.getDownTime() - player.pendingPosition < 500L) {
        				player.skipNext(false);
        				Analytics.getInstance().trackEvent("Player", "Next");
        			}
        			else {
        				AppPreferences.setLongPref("headphoneClickTime", event.getDownTime());
        				if (player.isAnyPlaying()) 
        					player.pausePlayback();
        				else
        					player.resumePlayback();
        				Analytics.getInstance().trackEvent("Player", "Play");
        			}
        		}
        		break;
            }
        }
        return super.onMediaButtonEvent(mediaButtonIntent);
    }
}
