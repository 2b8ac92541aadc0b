package com.brimevan.android.libraries;

/**
 * Row caps of the recipient list: favorites (unless the server's max.favorites says otherwise)
 * and suggested recipients.
 */
public class ContactLimits {
    public static final int DEFAULT_MAX_FAVORITES = 5;
    public static final Integer MAX_SUGGESTED = 5;
}
