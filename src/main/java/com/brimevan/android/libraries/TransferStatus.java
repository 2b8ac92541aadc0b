/*
 * Three boxed Integer transfer status codes, numbered 0 to 2.
 */
package com.brimevan.android.libraries;

public class TransferStatus {
    public static final Integer IDLE = 0;
    public static final Integer RUNNING = 1;
    public static final Integer DONE = 2;
}
