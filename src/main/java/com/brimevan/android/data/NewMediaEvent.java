package com.brimevan.android.data;

/**
 * A media row was created for a message. timestamp is the message row id (MessageInfo.timestamp).
 */
public class NewMediaEvent {
    public final Long timestamp;
    public final Long mediaId;

    public NewMediaEvent(Long timestamp, Long mediaId) {
        this.timestamp = timestamp;
        this.mediaId = mediaId;
    }
}
