/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (uk.co.senab.actionbarpulltorefresh,
 * not served): told when a refresh starts.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /**
     * Called when the user has pulled far enough, or setRefreshing(true) was called. view is the
     * pulled view, or the PullToRefreshLayout itself for setRefreshing.
     */
    void onRefreshStarted(View view);
}
