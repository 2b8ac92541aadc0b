/*
 * Boxed Integer share target codes 0 to 3, with zero for none.
 */
package com.brimevan.android.libraries;

public class ShareTarget {
    public static final Integer NONE = 0;
    public static final Integer SMS = 1;
    public static final Integer EMAIL = 2;
    public static final Integer FACEBOOK = 3;
}
