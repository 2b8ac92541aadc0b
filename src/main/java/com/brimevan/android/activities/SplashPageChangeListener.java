package com.brimevan.android.activities;

import android.support.v4.view.ViewPager;

/**
 * Hands the indicator's page events to the listener attached through attachAdapter (the video
 * page). Events before any listener is attached are dropped.
 */
class SplashPageChangeListener implements ViewPager.OnPageChangeListener {
    final SplashJoinActivity activity;

    SplashPageChangeListener(SplashJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (activity.pageListener != null) {
            activity.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.pageListener != null) {
            activity.pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (activity.pageListener != null) {
            activity.pageListener.onPageScrollStateChanged(state);
        }
    }
}
