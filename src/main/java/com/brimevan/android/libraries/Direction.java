/*
 * Boxed Integer direction codes; the favorites query compares message direction against OUTGOING.
 */
package com.brimevan.android.libraries;

public class Direction {
    public static final Integer INCOMING = 1;
    public static final Integer OUTGOING = 2;
}
