package com.brimevan.android.data;

/**
 * The library pager moved to position; page is the position it left.
 */
public class PageChangedEvent {
    public final int position;
    public final int page;

    public PageChangedEvent(int position, int page) {
        this.position = position;
        this.page = page;
    }
}
