/*
 * Runnable that clears RemoteControlReceiver.ignoringClicks when it runs, ending the 300 ms window
 * that debounceClicks opens, during which the receiver drops media-button broadcasts.
 */
package com.brimevan.android;

class ClickDebounceReset implements Runnable {
    final RemoteControlReceiver remoteControlReceiver;

    ClickDebounceReset(RemoteControlReceiver remoteControlReceiver) {
        this.remoteControlReceiver = remoteControlReceiver;
    }

    @Override
    public void run() {
        remoteControlReceiver.ignoringClicks = false;
    }
}
