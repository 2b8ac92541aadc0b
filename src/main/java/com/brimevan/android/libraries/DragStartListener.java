/*
 * Starts a drag on a DynamicListView when one of its items is long-pressed.
 */
package com.brimevan.android.libraries;

import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class DragStartListener implements AdapterView.OnItemLongClickListener {

    private final DynamicListView listView;

    public DragStartListener(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        if (listView != null) {
            // The click position counts header rows, but startDragging takes an item index, so the
            // headers are subtracted: with one header, position 3 drags item 2.
            listView.startDragging(position - listView.getHeaderViewsCount());
        }

        // Always returns true, so the long press is consumed even when no list was given.
        return true;
    }
}
