/*
 * Boxed Integer codes that the contact loader writes into its contact_group column.
 */
package com.brimevan.android.libraries;

public class ContactGroup {
    public static final Integer SUGGESTED = 1;
    public static final Integer FAVORITE = 2;
    public static final Integer CONTACT = 3;
}
