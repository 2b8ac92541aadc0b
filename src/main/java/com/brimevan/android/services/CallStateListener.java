package com.brimevan.android.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
	
	final MusicAudioServiceForground player;
	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	
	CallStateListener(MusicAudioServiceForground player) {
    	this.player = player;
	}
    
    /**
     * Ringing and off-hook both record whether playback was on (off-hook right after
     * ringing keeps the flag that ringing set), then pause. Idle resumes only if it was and the
     * service is in the foreground.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) 
    {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
        	player.restartRequested = player.isAnyPlaying();
        	player.pausePlayback();
        }
        else if(state == TelephonyManager.CALL_STATE_IDLE) {
        	if (player.restartRequested && player.isForeground) {
        		// Cleared before resuming so a later idle state does not resume again.
        		player.restartRequested = false;
        		player.resumePlayback();
        	}
        }
        else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
        	if (lastState != TelephonyManager.CALL_STATE_RINGING) {
        		player.restartRequested = player.isAnyPlaying();
        	}
        	player.pausePlayback();
        }
        lastState = state;
        super.onCallStateChanged(state, incomingNumber);
    }
    
};
