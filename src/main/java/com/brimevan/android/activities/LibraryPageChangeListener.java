/*
 * Reacts to paging in the library's top ViewPager. Every scroll step is reposted on the event bus
 * as a TopViewPagerScrollEvent. Each page selection hides the keyboard, posts a CreateFlowEvent,
 * sets the action bar title and reports the screen to analytics.
 */
package com.brimevan.android.activities;

import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.data.TopViewPagerScrollEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.NoOpPageListener;
import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;

class LibraryPageChangeListener extends NoOpPageListener {
    final LibraryActivity activity;

    LibraryPageChangeListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        BusProvider.getBus().post(
                new TopViewPagerScrollEvent(position, positionOffset,
                        positionOffsetPixels));
    }

    @Override
    public void onPageSelected(int position) {
        UiUtils.hideKeyboard(activity,
                activity.tabStrip);

        BusProvider.getBus().post(new CreateFlowEvent());

        String trackerScreenName = null;
        // Positions 0, 1 and 2 are Messages, Explore and Playlists. Any other position returns
        // after the bus event, with no title change or screen tracking.
        switch (position) {
            case 2:
                trackerScreenName = "Playlists";
                activity.abView.setTitle(activity
                        .getString(R.string.playlists_tab_label));
                break;
            case 1:
                trackerScreenName = "Explore";
                activity.abView.setTitle(activity
                        .getString(R.string.tab_trending));
                break;
            case 0:
                trackerScreenName = "Messages";
                activity.abView.setTitle(activity
                        .getString(R.string.messages_nav_bar_title));
                break;
            default:
                return;
        }

        Analytics.getInstance().trackScreen(trackerScreenName);
    }
}
