package com.brimevan.android.fragments;

/**
 * Wraps refreshFromServer so the refresh can be posted and run later.
 */
class RefreshRunnable2 implements Runnable {
    final MessagesFragment fragment;

    RefreshRunnable2(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshFromServer();
    }
}
