package com.brimevan.android.data;

/**
 * One scroll step of the library pager, as given to onPageScrolled.
 */
public class TopViewPagerScrollEvent {
    public final int position;
    public final float positionOffset;
    public final int positionOffsetPixels;

    public TopViewPagerScrollEvent(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        this.positionOffsetPixels = positionOffsetPixels;
    }
}
