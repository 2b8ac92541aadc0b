package com.brimevan.android.libraries;

/**
 * Values are concatenated into favorites SQL, so they must equal the stored state numbers. Failure
 * states are negative, and there is no 0, 1 or 2.
 */
public class MessageState {
    public static final Integer FAILED = -1;
    public static final Integer ERROR = -2;
    public static final Integer QUEUED = 3;
    public static final Integer SENT = 4;
    public static final Integer DELIVERED = 5;
    public static final Integer RECEIVED = 6;
    public static final Integer READ = 7;
    public static final Integer EXPIRED = 8;
    public static final Integer SEEN = 9;
    public static final Integer DRAFT = 10;

    // The names the message list uses for the stored states above.
    /** Received and not yet opened. */
    public static final Integer NEW = RECEIVED;
    /** Received and opened. */
    public static final Integer VIEWED = READ;
    /** Sent and opened by the recipient (the server's "viewed" list). */
    public static final Integer OPENED = DRAFT;
    /** Being sent. */
    public static final Integer SENDING = QUEUED;
    /** Received, cover still downloading. */
    public static final Integer DOWNLOADING = EXPIRED;
    /** Created, waiting for its upload. */
    public static final Integer PENDING = ERROR;
}
