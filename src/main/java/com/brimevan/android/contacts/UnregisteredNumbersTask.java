/*
 * Reads every number whose has_mm is null or 0 from the contacts table on a background thread. On
 * the main thread it then posts those numbers in a SyncContactsRequest, whose responses go to
 * MembersResponseListener and whose errors IgnoreErrorListener drops. The execute parameters are
 * not used.
 */
package com.brimevan.android.contacts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.request.SyncContactsRequest;

import org.json.JSONArray;

public class UnregisteredNumbersTask extends AsyncTask<Boolean, Void,JSONArray> {

    private SQLiteDatabase database;

    protected JSONArray loadUnregisteredNumbers(Boolean... params) {
        JSONArray result = null;
        Cursor data = null;
        boolean hasContacts = false;
        try {
            database = MmDatabaseHelper.getInstance().getWritableDatabase();
            if (database != null) {
                data = database.rawQuery("SELECT number, has_mm FROM contacts WHERE has_mm IS NULL OR has_mm = 0", null);
            }
            if (data != null) {
                result = new JSONArray();
                while (data.moveToNext()) {
                    String number = data.getString(data.getColumnIndex("number"));
                    result.put(number);
                }
            }
            // A query that ran but matched no rows still counts, so an empty array is returned and
            // sent; only a missing cursor or an SQLiteException gives null.
            hasContacts = result != null;
        } catch (SQLiteException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (data != null) {
                data.close();
            }
        }
        if (hasContacts) {
            return result;
        } else {
            return null;
        }
    }

    protected void sendMmLookup(JSONArray result) {
        // A null result from the background step means no request is queued.
        if (result != null) {
            MMApplication.getRequestQueue().add(
                    SyncContactsRequest.create(result, new MembersResponseListener(this),
                            new IgnoreErrorListener(this)));
        }
    }

    @Override
    protected JSONArray doInBackground(Boolean... params) {
        return loadUnregisteredNumbers(params);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        sendMmLookup(result);
    }

}
