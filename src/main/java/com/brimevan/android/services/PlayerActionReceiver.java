/*
 * Broadcast receiver that turns player action intents into playback calls and Analytics events.
 * Resume and pause both toggle, depending on whether anything plays. Previous and next skip only
 * when the app is visible. Events are logged before the visibility check, so they are logged even
 * when nothing happens; other actions are ignored.
 */
package com.brimevan.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevan.android.libraries.Analytics;

class PlayerActionReceiver extends BroadcastReceiver {

	final MusicAudioServiceForground player;
	
	PlayerActionReceiver(MusicAudioServiceForground player) {
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.shellanoo.mm.ACTION_RESUME") ||
				intent.getAction().equals("com.shellanoo.mm.ACTION_PAUSE")) {
			if (player.isAnyPlaying()) {
				Analytics.getInstance().trackEvent("Player", "Pause");
				player.pausePlayback();
			}
			else {
				Analytics.getInstance().trackEvent("Player", "Play");
				if (player.isAppVisible()) player.resumePlayback();
			}
		}
		else if (intent.getAction().equals("com.shellanoo.mm.ACTION_PREV")) {
			Analytics.getInstance().trackEvent("Player", "Prev");
			if (player.isAppVisible()) player.skipPrevious(false);
		}
		else if (intent.getAction().equals("com.shellanoo.mm.ACTION_NEXT")) {
			Analytics.getInstance().trackEvent("Player", "Next");
			if (player.isAppVisible()) player.skipNext(false);
		}
	}

}
