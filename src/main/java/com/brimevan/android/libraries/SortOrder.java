/*
 * Three boxed Integer sort order codes, numbered 0 to 2.
 */
package com.brimevan.android.libraries;

public class SortOrder {
    public static final Integer NAME = 0;
    public static final Integer DATE = 1;
    public static final Integer SIZE = 2;
}
