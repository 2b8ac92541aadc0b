/*
 * Keeps one shared analytics object that sends screen views and events to Google Analytics,
 * forwards events to the Facebook logger and keeps its own session log in shared preferences under
 * "mm:c:log". onResume marks the app resumed and records the session start once. onPause clears
 * that mark and posts a SessionEndTask one second later, which stores a session record and then
 * calls flushStoredEvents. Flushing takes the stored entries out of preferences under storeLock,
 * joins them into one JSON array and queues a LogRequest through Volley. storeEvent and
 * flushStoredEvents share storeLock for their read-modify-write of the stored set.
 */
package com.brimevan.android.libraries;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimevan.android.MMApplication;
import com.brimevan.android.request.LogRequest;
import com.shellanoo.mm.R;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics
{
	private static Analytics					instance;
	/**
	 * Static, and read by SessionEndTask: true from onResume until onPause, so a resume within a
	 * second of a pause stops the delayed task from ending the session.
	 */
	static boolean								resumed = false;
	/**
	 * Serializes the read, change and commit of the "mm:c:log" set in storeEvent and
	 * flushStoredEvents so neither overwrites the other's update.
	 */
	static final Object							storeLock = new Object();
	
	/**
	 * Session start in epoch seconds; 0 means no session is open. SessionEndTask resets it to 0.
	 */
	long 										sessionStartTime = 0;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler 							handler = new Handler();
	private RequestQueue 						requestQueue 						= MessageUtils.createRequestQueue(MMApplication.getAppContext());
	private AppEventsLogger 					facebookLogger						= 
			AppEventsLogger.newLogger(MMApplication.getAppContext(), 
			MMApplication.getAppContext().getString(R.string.facebook_app_id));

	private Analytics()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized Analytics getInstance()
	{
		if (instance == null)
		{
			instance = new Analytics();
		}

		return instance;
	}
	
	/**
	 * Returns at once when nothing is stored, so the join below always has at least one entry and
	 * one trailing comma to drop; two entries e1 and e2 become the text "[e1,e2]".
	 */
	@SuppressWarnings("unchecked")
	final void flushStoredEvents()
	{
		HashSet<String> log;
		
		synchronized (storeLock)
		{
			final SharedPreferences prefs 	= AppPreferences.getPrefs();
			log 							= (HashSet<String>)prefs.getStringSet("mm:c:log", new HashSet<String>());

			if (log.size() == 0)
				return;
			
			// The entries are removed before sending, so events stored during the request start a
			// new set; the removed entries go to ErrorLogSaver with the request.
			prefs.edit().remove("mm:c:log").commit();
		}

		final StringBuilder sb = new StringBuilder("[");
		
		for (String json : log)
		{
			sb.append(json);
			sb.append(",");
		}

		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		
		JSONArray jsonArr;
		
		try
		{
			// If any stored entry is not valid JSON the parse throws, the catch is empty and the
			// already removed entries are not sent.
			jsonArr = new JSONArray(sb.toString());
			requestQueue.add(LogRequest.create(jsonArr, new SessionResponseListener(this), new ErrorLogSaver(this, log)));
		}
		catch (JSONException e)
		{
		}
	}

    public void onResume(final Activity context)
    {
    	resumed = true;
    	
    	// Only the first resume of a session sets the start; later resumes keep it until
    	// SessionEndTask sets it back to 0.
    	if (sessionStartTime == 0)
    		sessionStartTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Track entering a section of the app
     */
    public void trackScreen(final String screenName)
    {
        final Tracker tracker = EasyTracker.getInstance(MMApplication.getAppContext());

        if (tracker != null)
        {
        	// The screen name is set on the tracker itself, so the app-view hit sent next carries
        	// it.
        	tracker.set("&cd", screenName);
            tracker.send(MapBuilder.createAppView().build());
        }
    }
    
    public void logFacebookEvent(final String name, final Bundle params)
    {
    	facebookLogger.logEvent(name, params);
    }
    
    public void trackEvent(final String category, final String action)
    {
        sendEvent(category, action, null, null);
    }

    public void trackEventWithValue(final String category, final String action, final Long value)
    {
        sendEvent(category, action, null, value);
    }

    public void trackEventWithLabel(final String category, final String action, final String label)
    {
        sendEvent(category, action, label, null);
    }

    /**
     * Label and value may be null; the convenience trackers above pass null for whichever one they
     * omit.
     */
    public void sendEvent(final String category, final String action, final String label, final Long value)
    {
        final EasyTracker tracker = EasyTracker.getInstance(MMApplication.getAppContext());

        if (tracker != null)
        {
            tracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }

        final StringBuilder l = new StringBuilder(category);

        if (action != null)
        {
            l.append("-").append(action);
            if (label != null)
            {
            	l.append("-").append(label);
            }
        }
    }
    
    /**
     * Adds one entry of the form {type: [details]}, e.g. type "session" with ["100","160","0"]
     * becomes {"session":["100","160","0"]}; because the log is a set, an identical entry already
     * stored is kept only once.
     */
    public void storeEvent(final String type, final List details)
    {
    	synchronized (storeLock)
    	{
	    	final SharedPreferences prefs 	= AppPreferences.getPrefs();
	    	// copy, the set returned by the preferences must not be modified
	    	final HashSet<String> log 		= new HashSet<String>(prefs.getStringSet("mm:c:log", new HashSet<String>()));

	    	try
	    	{
				final JSONObject json 			= new JSONObject();
		    	json.putOpt(type, new JSONArray(details));
		    	log.add(json.toString());
		    	prefs.edit().putStringSet("mm:c:log", log).commit();
	    	} catch (final JSONException e)
			{
			}
    	}
    }

    public void onPause(final Activity context)
    {
    	resumed = false;
    	// After 1000 ms the task checks resumed, so an onResume in between makes it do nothing.
    	handler.postDelayed(new SessionEndTask(this), 1000);
    }

	public void logFacebookSimpleEvent(String event)
	{
	    facebookLogger.logEvent(event);
	}
}
