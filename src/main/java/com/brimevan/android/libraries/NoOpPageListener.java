/*
 * ViewPager page-change listener whose callbacks all do nothing, for callers that need a listener
 * but ignore page events.
 */
package com.brimevan.android.libraries;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public class NoOpPageListener implements OnPageChangeListener {
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
