/*
 * Holds a recipient set and a contacts cursor together so one value can carry both.
 */
package com.brimevan.android.data;

import android.database.Cursor;

import java.util.HashSet;

public class ContactsResult {
    public HashSet recipients;
    public Cursor cursor;

    public ContactsResult(HashSet recipients, Cursor cursor) {
        this.recipients = recipients;
        this.cursor = cursor;
    }
}
