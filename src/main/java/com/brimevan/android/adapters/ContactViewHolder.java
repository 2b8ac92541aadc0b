/*
 * Holds the title, secondary-line and check-icon views of one contact row.
 * ContactCursorAdapter.bindView builds it when a row has no holder yet, then stores it as the
 * row's tag for reuse.
 */
package com.brimevan.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shellanoo.mm.R;

class ContactViewHolder {
    final ContactCursorAdapter adapter;
    public TextView primaryText;
    public ImageView checkIcon;
    public TextView secondaryText;

    public ContactViewHolder(ContactCursorAdapter mmContactsCursorAdapter, View view) {
        adapter = mmContactsCursorAdapter;
        primaryText = (TextView) view.findViewById(R.id.tv_primary);
        checkIcon = (ImageView) view.findViewById(R.id.iv_check);
        secondaryText = (TextView) view.findViewById(R.id.tv_secondary);
    }
}
