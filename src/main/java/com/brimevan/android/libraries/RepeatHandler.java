package com.brimevan.android.libraries;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the long-press and hold-repeat callbacks of a RepeatingClickListener
 */
class RepeatHandler extends Handler
{
	final RepeatingClickListener owner;

	RepeatHandler(RepeatingClickListener owner)
	{
		// No looper is given, so messages run on the looper of the thread constructing the
		// listener.
		super();

		this.owner = owner;
	}

	private void scheduleRepeat()
	{
		sendEmptyMessageDelayed(2, 100);
	}

	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
		case 1:// long press
			owner.longPressed = true;
			owner.pressed = false;

		// Case 1 falls through here, so the first repeat fires with the long press, then every 100
		// ms until removed.
		case 2:// repeat long press
			if (owner.longPressed)
			{
				owner.onHoldRepeat(owner.pressedView);
				scheduleRepeat();
			}
			break;
		}
	}
};
