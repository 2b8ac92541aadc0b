/*
 * Touch listener that tells a quick tap apart from a held press that repeats. ACTION_DOWN
 * schedules message 1 on a RepeatHandler for 500 ms later; when it fires it sets longPressed,
 * clears pressed and calls onHoldRepeat every 100 ms while longPressed holds. Lifting before 500
 * ms while still pressed calls onTap; lifting, cancelling or moving beyond the slop removes the
 * pending messages. onTouch returns false, so the view still receives the events.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatingClickListener implements View.OnTouchListener
{
	/**
	 * The initial 5 is replaced in the constructor by the square of 50 dp in pixels; at density 2
	 * that is 100 px, giving 10000.
	 */
	private float               touchSlopSquared = 5;
	/**
	 * Set by RepeatHandler when the 500 ms hold fires; while true the handler keeps rescheduling
	 * the repeat.
	 */
	boolean                     longPressed;
	boolean                     pressed;
	View                        pressedView;
	private float               downX;
	private float               downY;
	private long                downTime;
	private RepeatHandler        repeatHandler;

	public abstract void        onTap(View v);

	public abstract void        onHoldRepeat(View v);

	public RepeatingClickListener(final Context context)
	{
		super();

		final float density = context.getResources().getDisplayMetrics().density;

		this.touchSlopSquared = density * density * 50 * 50;
		this.repeatHandler = new RepeatHandler(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			longPressed = false;
			pressed = true;
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			pressedView = v;
			repeatHandler.sendEmptyMessageDelayed(1, 500);
			break;
		case MotionEvent.ACTION_CANCEL:
			// Clearing pressed first means a cancel never produces a tap.
			pressed = false; // falls through to ACTION_UP
		case MotionEvent.ACTION_UP:
			repeatHandler.removeMessages(1);
			repeatHandler.removeMessages(2);

			final long elapsedTime = event.getEventTime() - downTime;

			// Example: down at 1000 ms and up at 1300 ms gives 300, under 500, so onTap runs;
			// after a long press pressed is already false, so no tap follows.
			if (pressed && (elapsedTime < 500))
				onTap(v);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed || longPressed)
			{
				final float movedX = event.getX() - downX;
				final float movedY = event.getY() - downY;

				// Squared distances are compared so no square root is needed; beyond the slop both
				// states are cleared and the gesture gives neither a tap nor further repeats.
				if ((movedX * movedX) + (movedY * movedY) > touchSlopSquared)
				{
					repeatHandler.removeMessages(1);
					repeatHandler.removeMessages(2);
					pressed = false;
					longPressed = false;
				}
			}
			break;
		}

		return false;
	}
}
