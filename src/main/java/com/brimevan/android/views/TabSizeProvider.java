/*
 * Supplies the width and the offset of the tab at a position.
 */
package com.brimevan.android.views;

public interface TabSizeProvider {
    public abstract int getTabWidth( int position );

    public abstract int getTabOffset( int position );
}
