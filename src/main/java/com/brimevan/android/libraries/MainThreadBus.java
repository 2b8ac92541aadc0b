package com.brimevan.android.libraries;

import android.os.Handler;
import android.os.Looper;

class MainThreadBus extends com.squareup.a.b
{
	private final Handler	mainHandler	= new Handler(Looper.getMainLooper());

	public MainThreadBus(final com.squareup.a.m	threadEnforcer)
	{
		super(threadEnforcer);
	}

	/**
	 * Runs super.a on the main thread: immediately when already there, otherwise queued to the
	 * main looper.
	 */
	@Override
	public void a(final Object event)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			super.a(event);
		else
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					MainThreadBus.super.a(event);
				}
			});
		}
	}
}
