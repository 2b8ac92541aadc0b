/*
 * Pull-to-refresh view delegate for the messages list that reports ready for every pull, so a
 * refresh can start wherever the list is scrolled.
 */
package com.brimevan.android.fragments;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

class PullRefreshCallback implements ViewDelegate {
    final MessagesFragment fragment;

    PullRefreshCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isReadyForPull(View view, float v, float v2) {
        return true;
    }
}
