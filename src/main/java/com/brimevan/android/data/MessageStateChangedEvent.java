package com.brimevan.android.data;

/**
 * Message rows changed. A silent change does not make the message list reload.
 */
public class MessageStateChangedEvent {
    public final boolean silent;

    public MessageStateChangedEvent() {
        this(false);
    }

    public MessageStateChangedEvent(boolean silent) {
        this.silent = silent;
    }
}
