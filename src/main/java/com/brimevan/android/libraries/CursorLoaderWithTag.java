/*
 * SQLite cursor loader that also carries an arbitrary object set by its creator, so code given the
 * loader back can read that value to tell which query it ran.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

public class CursorLoaderWithTag extends SQLiteCursorLoader
{
    private Object tag;

    public CursorLoaderWithTag(Context context, SQLiteOpenHelper dbHelper, String sql, String[] selectionArgs)
    {
        super(context, dbHelper, sql, selectionArgs);
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }
}
