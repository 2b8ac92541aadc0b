/*
 * Holds the title view of a contact section header, for which ContactCursorAdapter.getHeaderView
 * sets the text and visibility.
 */
package com.brimevan.android.adapters;

import android.view.View;
import android.widget.TextView;

import com.shellanoo.mm.R;

class SectionViewHolder {
    final ContactCursorAdapter adapter;
    public TextView titleText;

    public SectionViewHolder(ContactCursorAdapter mmContactsCursorAdapter, View view) {
        adapter = mmContactsCursorAdapter;
        titleText = (TextView) view.findViewById(R.id.tv_title);
    }
}
