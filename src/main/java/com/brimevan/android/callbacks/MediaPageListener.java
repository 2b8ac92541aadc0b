package com.brimevan.android.callbacks;

import android.support.v4.view.di;

/**
 * Callbacks for refresh state and attaching a pager adapter.
 */
public interface MediaPageListener {
    void setRefreshing(boolean refreshing);
    void onRefresh();
    void attachAdapter(di pagerAdapter);
}
