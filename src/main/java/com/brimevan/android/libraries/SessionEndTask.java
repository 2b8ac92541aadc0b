/*
 * Runs one second after onPause; only if no resume came in between, it stores a session record of
 * start and end epoch seconds plus "0", resets the start and flushes stored events.
 */
package com.brimevan.android.libraries;

import java.util.Arrays;

class SessionEndTask implements Runnable
{
	final Analytics analytics;
	
	SessionEndTask(Analytics analytics)
	{
		this.analytics = analytics;
	}
	
	@Override
	public void run()
	{
		if (!Analytics.resumed)
		{
			final long endTime = (System.currentTimeMillis() / 1000);
			
			analytics.storeEvent("session", Arrays.asList(String.valueOf(analytics.sessionStartTime), String.valueOf(endTime), "0"));
    		analytics.sessionStartTime = 0;
    		analytics.flushStoredEvents();
		}
	}
}
