/*
 * Contact type codes; the recipient query keeps PERSON rows and rows that have no type.
 */
package com.brimevan.android.libraries;

public class ContactKind {
    public static final Integer PERSON = 0;
    public static final Integer BUSINESS = 1;
}
