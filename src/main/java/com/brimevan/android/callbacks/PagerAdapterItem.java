/*
 * Marker type for pager items that receive a ViewPager's page-change callbacks.
 */
package com.brimevan.android.callbacks;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PagerAdapterItem extends OnPageChangeListener {
}
