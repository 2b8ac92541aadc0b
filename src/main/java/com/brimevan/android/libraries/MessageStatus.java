/*
 * Three boxed Integer status codes, numbered upward from zero.
 */
package com.brimevan.android.libraries;

public class MessageStatus {
    public static final Integer PENDING = 0;
    public static final Integer SENT = 1;
    public static final Integer DELIVERED = 2;
}
