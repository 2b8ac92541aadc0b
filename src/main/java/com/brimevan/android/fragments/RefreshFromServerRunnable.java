/*
 * Runnable that calls refreshFromServer on its messages fragment when run.
 */
package com.brimevan.android.fragments;

class RefreshFromServerRunnable implements Runnable {
    final MessagesFragment fragment;

    RefreshFromServerRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshFromServer();
    }
}
