/*
 * Supplies the left and right pixel edges of the tab at a position.
 */
package com.brimevan.android.views;

public interface TabBoundsProvider {
    public abstract int getTabLeft( int position );

    public abstract int getTabRight( int position );
}
