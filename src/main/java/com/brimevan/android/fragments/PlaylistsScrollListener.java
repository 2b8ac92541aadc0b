/*
 * Scroll listener for the playlist list. When the user starts dragging the list, it hides the
 * keyboard for the search field and hides that field's cursor. onScroll does nothing.
 */
package com.brimevan.android.fragments;

import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;

class PlaylistsScrollListener implements AbsListView.OnScrollListener {
    final PlaylistsFragment fragment;

    PlaylistsScrollListener(PlaylistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // State 1 is SCROLL_STATE_TOUCH_SCROLL, the start of a finger drag; idle and fling states
        // are ignored.
        if (state == 1 && this.fragment.searchField != null) {
            UiUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.searchField);
            this.fragment.searchField.setCursorVisible(false);
        }
    }
}
