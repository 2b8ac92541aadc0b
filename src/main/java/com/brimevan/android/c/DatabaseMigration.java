/*
 * Base for schema steps that MmDatabaseHelper.onUpgrade runs in array order.
 */
package com.brimevan.android.c;

import android.database.sqlite.SQLiteDatabase;

class DatabaseMigration {

    public void migrate(SQLiteDatabase db) {
    }
}
