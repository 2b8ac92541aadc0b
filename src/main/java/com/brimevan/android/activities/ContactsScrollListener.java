/*
 * Hides the keyboard when the user starts dragging the contacts list, unless typed characters are
 * still counted.
 */
package com.brimevan.android.activities;

import android.widget.AbsListView;

import com.brimevan.android.libraries.UiUtils;

class ContactsScrollListener implements AbsListView.OnScrollListener {

    final ContactsActivity activity;

    ContactsScrollListener(ContactsActivity _activity) {
        activity = _activity;
    }

    /**
     * Left empty; only changes of scroll state matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only a touch drag hides the keyboard, and only when selectionLength is 0 or less; fling
        // and idle states never do.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                activity.searchView != null && activity.selectionLength < 1) {
            UiUtils.hideKeyboard(activity,activity.searchView);
        }
    }
}
