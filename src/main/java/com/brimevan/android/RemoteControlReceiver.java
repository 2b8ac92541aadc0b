/*
 * Turns media-button broadcasts into the app's own playback broadcasts: each accepted key event
 * becomes an ACTION_NEXT, PREV, RESUME or PAUSE intent, is tracked in analytics and is sent again
 * with context.sendBroadcast. After each accepted broadcast, debounceClicks blocks further ones
 * for 300 ms, and ClickDebounceReset reopens the receiver. A headset-hook press counts as a single
 * or double click by comparing its down time with the last single-click time stored in
 * preferences.
 */
package com.brimevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;

public class RemoteControlReceiver extends BroadcastReceiver {
    /**
     * Reloaded from preferences on each accepted broadcast; it is -1 only before the first one.
     */
    private long lastClickTime = -1;
    /**
     * True for 300 ms after an accepted broadcast; package-visible so ClickDebounceReset can clear
     * it.
     */
    boolean ignoringClicks;

    private void debounceClicks() {
        ignoringClicks = true;
        new Handler().postDelayed(new ClickDebounceReset(this), 300);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // While the 300 ms window from the previous accepted broadcast is open, the whole
        // broadcast is ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && !ignoringClicks) {
            // The stored time is the down time of the last single click, or 0 when none has been
            // saved.
            lastClickTime = AppPreferences.getLongPref("headphoneClickTime", 0);
            debounceClicks();
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                Intent buttonIntent = new Intent();

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // Single and double clicks are both handled on ACTION_DOWN
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Example: with a stored single click at down time 10000, a press at
                            // 10400 gives 400, which is under 500, so it is a double click that
                            // sends NEXT and keeps 10000. A press at 10600 gives 600, a single
                            // click that sends RESUME and stores 10600. Because debounceClicks
                            // drops presses within about 300 ms, only second presses roughly
                            // 300–500 ms apart reach the double-click branch. A down time earlier
                            // than the stored one counts as a single click.
                            if (event.getDownTime() >= lastClickTime
                                    && event.getDownTime() - lastClickTime < 500) {
                                //If its a double click, skip to the next track
                                buttonIntent.setAction("com.shellanoo.mm.ACTION_NEXT");
                                Analytics.getInstance().trackEvent("Player", "Next");
                            } else {
                                //If it's a single click, resume the current message
                                AppPreferences.setLongPref("headphoneClickTime",
                                    event.getDownTime());

                                buttonIntent.setAction("com.shellanoo.mm.ACTION_RESUME");
                                Analytics.getInstance().trackEvent("Player", "Play");
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        buttonIntent.setAction("com.shellanoo.mm.ACTION_NEXT");
                        Analytics.getInstance().trackEvent("Player", "Next");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        buttonIntent.setAction("com.shellanoo.mm.ACTION_PREV");
                        Analytics.getInstance().trackEvent("Player", "Prev");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        buttonIntent.setAction("com.shellanoo.mm.ACTION_RESUME");
                        Analytics.getInstance().trackEvent("Player", "Play");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        buttonIntent.setAction("com.shellanoo.mm.ACTION_PAUSE");
                        Analytics.getInstance().trackEvent("Player", "Pause");
                        break;
                    default:
                        break;
                }

                // ignoringClicks was set just above, so the second test always fails here and only
                // ACTION_DOWN events are broadcast; each press is therefore sent once, on its down
                // event.
                if (event.getAction() == KeyEvent.ACTION_DOWN || !ignoringClicks) {
                    context.sendBroadcast(buttonIntent);
                }
            }

        }
    }
}
