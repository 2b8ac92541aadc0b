/*
 * In-memory cursor with five fixed columns, which RecipientCursorLoader fills row by row in
 * exactly this order.
 */
package com.brimevan.android.libraries;

import android.database.MatrixCursor;

public class ContactMatrixCursor extends MatrixCursor {
    public ContactMatrixCursor() {
        super(new String[] {"_id", "display_name", "contact_group", "name_for_sort", "has_mm" });
    }
}
