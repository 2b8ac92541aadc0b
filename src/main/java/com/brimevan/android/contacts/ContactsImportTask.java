/*
 * Copies the device's phone contacts into the local contacts table on a background thread, then,
 * on the main thread, starts an UnregisteredNumbersTask and may post the normalized numbers to the
 * server. runImport sets the invite and sendToServer flags, opens the writable database and calls
 * importPhoneContacts. importPhoneContacts upserts one row per number that can be normalized and
 * then prunes named rows through removeStaleContacts and hasContactForNumber. onImportFinished
 * later reads the flags runImport set, so they carry state from the background thread to the main
 * thread.
 */
package com.brimevan.android.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.request.ContactsRequest;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppException;
import com.brimevan.android.libraries.MessageUtils;

import java.util.HashSet;

import org.json.JSONArray;

public class ContactsImportTask extends AsyncTask<Boolean, Void,JSONArray> {
    private boolean invite;
    private boolean sendToServer;
    private SQLiteDatabase database;
    /**
     * Replaced on every finished import and cancelled when the task is cancelled.
     */
    private UnregisteredNumbersTask lookupTask;

    private JSONArray importPhoneContacts() {
        Context context = MMApplication.getAppContext();
        // A null cursor returns null before the database is touched or any stale rows are removed.
        Cursor contacts = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        if (contacts == null) {
            return null;
        }
        // Stays null when the cursor has no rows or the loop is cancelled.
        JSONArray contactNumbers = null;
        try {
            if (contacts.moveToFirst()) {
                int nameColumn = contacts.getColumnIndex(Phone.DISPLAY_NAME);
                int phoneColumn = contacts.getColumnIndex(Phone.NUMBER);
                contactNumbers = new JSONArray();
                // With no database, the empty array is returned as is and nothing is written or
                // removed.
                if (database != null) {
                    database.beginTransaction();
                    ContentValues values = new ContentValues();
                    do {
                        // Cancelling drops the partial result, and because
                        // setTransactionSuccessful is then skipped, the finally block rolls back
                        // the rows written so far.
                        if (isCancelled()) {
                            contactNumbers = null;
                            break;
                        }
                        final String originalName = contacts.getString(nameColumn);
                        final String originalNumber = contacts.getString(phoneColumn);
                        String name = originalName;
                        // A contact whose name is just its number is stored without a name, which
                        // keeps it out of removeStaleContacts, since that only looks at named
                        // rows.
                        if (name != null && name.equals(originalNumber)) {
                            name = null;
                        }
                        String number = null;
                        try {
                            number = MessageUtils.toInternationalNumber(originalNumber);
                        } catch (AppException e) {
                            // Numbers that cannot be normalized are skipped.
                        }
                        if (number == null) {
                            continue;
                        }
                        contactNumbers.put(number);
                        values.clear();
                        values.put("name", name);
                        values.put("number", number);
                        values.put("is_manual", false);
                        values.put("orig_number", originalNumber);
                        // A result of -1 means the row was not inserted, as when CONFLICT_IGNORE
                        // skips a conflict. The row with the same number is then updated with the
                        // new name, is_manual and orig_number instead.
                        long id = database.insertWithOnConflict("contacts", null, values,
                                SQLiteDatabase.CONFLICT_IGNORE);
                        if (id == -1) {
                            values.remove("number");
                            String[] args = { number };
                            database.updateWithOnConflict("contacts", values,
                                    "number = ?", args,
                                    SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    } while (contacts.moveToNext());
                    if (contactNumbers != null) {
                        database.setTransactionSuccessful();
                    }
                }
            }
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls it back, for example
            // on cancel or an exception.
            if ((database != null) && database.inTransaction()) {
                database.endTransaction();
            }
            contacts.close();
        }
        if (database != null) {
            // Runs even after a cancelled import, in its own transaction.
            removeStaleContacts(context);
        }
        return contactNumbers;
    }

    private void removeStaleContacts(Context context) {
        // Row ids are collected first and deleted only after the cursor is closed, so the table is
        // not changed while it is being read.
        HashSet<Long> staleContacts = new HashSet<Long>();
        Cursor contacts = null;
        try {
            contacts = database.rawQuery("SELECT rowid, orig_number, number FROM contacts WHERE name IS NOT NULL AND is_manual = 0", null);
            while (contacts != null && contacts.moveToNext()) {
                // Column 1 is orig_number, so the address book is checked with the number as the
                // device stored it.
                final String number = contacts.getString(1);
                if (!hasContactForNumber(context, number)) {
                    final long rowId = contacts.getLong(0);
                    staleContacts.add(rowId);
                }
            }
        } finally {
            if (contacts != null) {
                contacts.close();
            }
        }
        if (staleContacts.size() > 0) {
            try {
                database.beginTransaction();
                for (Long rowId : staleContacts) {
                    database.delete("contacts", "rowid = ?", new String[] { rowId.toString() });
                }
                database.setTransactionSuccessful();
            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    private boolean hasContactForNumber(Context context, String number) {
        if (number == null) {
            return false;
        }
        boolean hasContact = false;
        // Any row returned by the phone lookup counts as a match.
        Uri uri = android.net.Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Data.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                hasContact = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasContact;
    }

    /**
     * perform contact retrieving in background
     *
     */
    protected JSONArray runImport(Boolean... params) {
        // Missing or null parameters count as false, so execute(true) gives invite true and
        // sendToServer false.
        invite = params != null && params.length > 0 && params[0] != null && params[0];
        sendToServer = params != null && params.length > 1 && params[1] != null && params[1];
        JSONArray result = null;
        try {
            database = MmDatabaseHelper.getInstance().getWritableDatabase();
            result = importPhoneContacts();
            if (result == null) {
                result = null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    protected void onImportFinished(JSONArray result) {
        if (lookupTask != null) {
            lookupTask.cancel(true);
        }
        // A new lookup starts after every import, even one with a null result, and reads whatever
        // the table now holds.
        lookupTask = new UnregisteredNumbersTask();
        lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (sendToServer && result != null) {
            if (invite) {
                Analytics.getInstance().trackEventWithValue("Join", "Invite", (long) result.length());
                Bundle facebookEventValues = new Bundle();
                facebookEventValues.putLong("CONTACTS_LENGTH", result.length());
                Analytics.getInstance().logFacebookEvent("InviteContacts", facebookEventValues);
            }
            // The invite flag is sent as the string 1 or 0.
            MMApplication.getRequestQueue().add(ContactsRequest.create(result, invite? "1" : "0"));
        }
    }

    @Override
    protected JSONArray doInBackground(Boolean... params) {
        return runImport(params);
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so no new lookup starts, and any earlier one
        // is stopped here.
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        onImportFinished(result);
    }

}
