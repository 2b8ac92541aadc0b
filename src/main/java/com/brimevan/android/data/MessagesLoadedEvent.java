package com.brimevan.android.data;

/**
 * A load of messages from the server finished.
 */
public class MessagesLoadedEvent {
    private final boolean newMessages;

    public MessagesLoadedEvent(boolean newMessages) {
        this.newMessages = newMessages;
    }

    public boolean hasNewMessages() {
        return newMessages;
    }
}
