/*
 * Item click listener for a message list. It first clears focus from the fragment's search edit
 * text when that field exists. It then passes the clicked position, and the cursor the list view
 * returns at that position, to handleMessageClick.
 */
package com.brimevan.android.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final MessagesFragment fragment;

    PlaylistItemClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (this.fragment.searchEditText != null) {
            this.fragment.searchEditText.clearFocus();
        }
        this.fragment.handleMessageClick(position, (Cursor) this.fragment.listView.getItemAtPosition(position));
    }
}
