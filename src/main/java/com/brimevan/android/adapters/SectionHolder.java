/*
 * Holds the views of one section header: the title text and the inner group that CursorSongAdapter
 * shows or hides.
 */
package com.brimevan.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shellanoo.mm.R;

public class SectionHolder {
    public TextView titleView;
    public ViewGroup rootView;

    final CursorSongAdapter adapter;

    public SectionHolder(CursorSongAdapter adapter, View rootView) {
        this.adapter = adapter;
        // Refers to the inner section_root_view, not the inflated view passed in, so hiding it
        // leaves the outer header view in place.
        this.rootView = (ViewGroup) rootView.
                findViewById(R.id.section_root_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

    }
}
