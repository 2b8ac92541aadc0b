/*
 * DataSetObserver that ContactCursorAdapter registers on itself. On a data change it rebuilds the
 * adapter's suggested-contacts list from the current rows; on invalidation it empties the cached
 * name and number sets.
 */
package com.brimevan.android.adapters;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final ContactCursorAdapter adapter;

    AdapterDataObserver(ContactCursorAdapter mmContactsCursorAdapter) {
        this.adapter = mmContactsCursorAdapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        adapter.buildContacts();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();

        if (adapter.cachedNames != null) {
            adapter.cachedNames.clear();
            adapter.cachedNumbers.clear();
        }
    }
}
