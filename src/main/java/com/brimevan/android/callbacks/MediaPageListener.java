package com.brimevan.android.callbacks;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Callbacks for refresh state, attaching a pager adapter and a page's action mode.
 */
public interface MediaPageListener {
    void setRefreshing(boolean refreshing);
    void onRefresh();
    void attachAdapter(OnPageChangeListener pagerAdapter);
    void setActionModeActive(boolean active);
}
