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
}
