/*
 * Scroll listener for the messages list that acts only when the user starts dragging: it then
 * hides the keyboard and the search field's cursor. Idle and fling states, as well as scroll
 * position changes, are ignored.
 */
package com.brimevan.android.fragments;

import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;

class ScrollStateListener implements AbsListView.OnScrollListener {
    final MessagesFragment fragment;

    ScrollStateListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // we are scrolling
                if (fragment.searchEditText != null) {
                    UiUtils.hideKeyboard(fragment.getActivity(), fragment.searchEditText);
                    fragment.searchEditText.setCursorVisible(false);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
