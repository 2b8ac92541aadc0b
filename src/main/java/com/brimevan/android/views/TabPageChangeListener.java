/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. It marks the selected tab, scrolls and
 * redraws the strip while pages move, can save the selected page, and posts a PageChangedEvent
 * when the page changes. Each callback does nothing while the strip's pageEventsDisabled is set.
 * Otherwise each one also forwards to the strip's delegate listener when there is one.
 */
package com.brimevan.android.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brimevan.android.data.PageChangedEvent;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip tabStrip;

    TabPageChangeListener(PagerSlidingTabStrip strip) {
        tabStrip = strip;
    }

    @Override
    public void onPageSelected(int position) {
        if (!tabStrip.pageEventsDisabled) {
            if (tabStrip.delegatePageListener != null) {
                tabStrip.delegatePageListener.onPageSelected(position);
            }
            // Each non-null child is marked selected only if it sits at the new position, and
            // every other child is cleared.
            for (int child = 0; child < tabStrip.tabsContainer.getChildCount(); child++) {
                View view = tabStrip.tabsContainer.getChildAt(child);
                if (view != null) {
                    view.setSelected(child == position);
                }
            }
            tabStrip.updateTabs();
            // Saved under CREATE_ACTIVE_TAB. commit writes the value synchronously.
            if (tabStrip.saveActiveTab) {
                android.content.SharedPreferences.Editor editor = AppPreferences.getPrefs().edit();
                editor.putInt("CREATE_ACTIVE_TAB", position);
                editor.commit();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!tabStrip.pageEventsDisabled) {
            // currentPosition still holds the previous page at this point. The event therefore
            // carries the new page and then the old one, and it is posted once per change rather
            // than on every frame.
            if (tabStrip.currentPosition != position) {
                BusProvider.getBus().post(new PageChangedEvent(position, tabStrip.currentPosition));
            }
            tabStrip.currentPosition = position;
            tabStrip.currentPositionOffset = positionOffset;
            // The strip scrolls by the same fraction of the tab's width. An offset of 0.5 on a
            // 200-pixel tab scrolls 100 pixels past the tab's start.
            tabStrip.scrollToChild(position, (int) (positionOffset * (float) tabStrip.tabsContainer.getChildAt(position).getWidth()));
            // Redraws the strip with the new position and offset.
            tabStrip.invalidate();
            if (tabStrip.delegatePageListener != null) {
                tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (!tabStrip.pageEventsDisabled) {
            // At state 0 the strip snaps to the pager's current item with no offset, which clears
            // any leftover fraction.
            if (state == 0) {
                tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
            }
            if (tabStrip.delegatePageListener != null) {
                tabStrip.delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
