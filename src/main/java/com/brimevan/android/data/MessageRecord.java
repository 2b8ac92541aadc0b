/*
 * Holds one message record's delivery data; sent can only be set through a constructor and read
 * through isSent, while the other fields are public.
 */
package com.brimevan.android.data;

import com.brimevan.android.libraries.MessageType;

public class MessageRecord {

    private boolean sent;
    public int retries;
    public String uploadId;
    public int type;
    public long timestamp;

    /**
     * Defaults to unsent, zero retries and MessageType.DEFAULT, with uploadId null and timestamp
     * 0.
     */
    public MessageRecord() {
        this(false);
    }

    public MessageRecord(boolean sent) {
        this.sent = sent;
        this.retries = 0;
        this.type = MessageType.DEFAULT;
    }

    public MessageRecord(boolean sent, int retries, String uploadId, int type, long timestamp) {
        this.sent = sent;
        this.retries = retries;
        this.uploadId = uploadId;
        this.type = type;
        this.timestamp = timestamp;
    }

    public boolean isSent() {
        return sent;
    }

}
