package com.brimevan.android.libraries;

import android.os.Handler;
import android.os.Looper;

class MainThreadBus extends com.squareup.otto.Bus
{
	private final Handler	mainHandler	= new Handler(Looper.getMainLooper());

	public MainThreadBus(final com.squareup.otto.ThreadEnforcer	threadEnforcer)
	{
		super(threadEnforcer);
	}

	/**
	 * Runs super.post on the main thread: immediately when already there, otherwise queued to the
	 * main looper.
	 */
	@Override
	public void post(final Object event)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			super.post(event);
		else
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					MainThreadBus.super.post(event);
				}
			});
		}
	}
}
