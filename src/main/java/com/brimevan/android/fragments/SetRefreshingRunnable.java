/*
 * Runnable that puts the messages fragment's pull-to-refresh layout into the refreshing state;
 * pullToRefreshLayout must already be set when it runs.
 */
package com.brimevan.android.fragments;

class SetRefreshingRunnable implements Runnable {
    final MessagesFragment fragment;

    SetRefreshingRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.pullToRefreshLayout.setRefreshing(true);
    }
}
