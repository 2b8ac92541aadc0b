/*
 * Runnable that ends the messages pull-to-refresh indicator, so the call can be posted or delayed.
 */
package com.brimevan.android.fragments;

class RefreshCompleteRunnable implements Runnable {
    final MessagesFragment fragment;

    RefreshCompleteRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pullToRefreshLayout.setRefreshComplete();
    }
}
