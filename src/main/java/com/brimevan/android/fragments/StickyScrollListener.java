package com.brimevan.android.fragments;

import android.view.View;
import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.views.ClearableEditText;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Scroll listener for the sticky-header list. On a drag it hides the keyboard and cursor, and it
 * marks the fragment as scrolled.
 */
class StickyScrollListener implements AbsListView.OnScrollListener {

    final LibraryPageFragment fragment;
    final ClearableEditText searchText;
    final StickyListHeadersListView listView;
    final View headerView;

    StickyScrollListener(LibraryPageFragment fragment, ClearableEditText searchText,
                                StickyListHeadersListView listView, View headerView) {
        this.fragment = fragment;
        this.searchText = searchText;
        this.listView = listView;
        this.headerView = headerView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (!fragment.searching) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only touch-driven scrolls hide the keyboard, not flings or settling to idle.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (searchText != null) {
                UiUtils.hideKeyboard(fragment.getActivity(), searchText);
                searchText.setCursorVisible(false);
            }
        }

        // Any state change, even idle, sets the flag. It only ever goes from 0 to 1.
        if (fragment.scrolled == 0) {

            fragment.scrolled = 1;
        }
    }
}
