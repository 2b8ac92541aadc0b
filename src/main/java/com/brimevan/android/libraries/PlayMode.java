/*
 * Three boxed Integer play mode codes, numbered 0 to 2.
 */
package com.brimevan.android.libraries;

public class PlayMode {
    public static final Integer NORMAL = 0;
    public static final Integer REPEAT = 1;
    public static final Integer SHUFFLE = 2;
}
