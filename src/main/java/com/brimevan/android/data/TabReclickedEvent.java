package com.brimevan.android.data;

/**
 * A tab of a tab strip was clicked; scrollToTop is true when it was already the selected tab.
 */
public class TabReclickedEvent {
    public final Object tag;
    public final int position;
    public final boolean scrollToTop;

    public TabReclickedEvent(Object tag, int position, boolean scrollToTop) {
        this.tag = tag;
        this.position = position;
        this.scrollToTop = scrollToTop;
    }
}
