/*
 * Runs once after the library screen's first layout to compute a shared top offset for the three
 * page fragments. It takes 45% of the screen height plus the status and navigation bar heights.
 * From that it subtracts the height used by the status bar, action bar and tab strip, and passes
 * the difference to each fragment that is returned.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.fragments.ExploreFragment;
import com.brimevan.android.fragments.MessagesFragment;
import com.brimevan.android.fragments.PlaylistsFragment;
import com.brimevan.android.libraries.MessageStatus;
import com.brimevan.android.libraries.ViewUtils;

class LibraryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LibraryActivity activity;

    LibraryLayoutListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {

        // Removed first so later layout passes do not repeat the work; the action bar and tab
        // strip report real heights only after layout has run.
        ViewUtils.removeOnGlobalLayoutListener(activity.rootView,
                this);

        int screenHeight = ViewUtils.getDisplayMetrics(activity).heightPixels;

        int statusBarHeight = ViewUtils.getStatusBarHeight(activity);
        int navBarHeight = ViewUtils.getNavigationBarHeight(activity);

        float averageHeight = (float) (screenHeight + statusBarHeight + navBarHeight);

        float featureTopMargin =  averageHeight * 0.45f;

        int frameTopY = statusBarHeight + activity.abView.getHeight()
                + activity.tabStrip.getHeight();
        int[] currentLocation = new int[2];
        activity.rootView.getLocationOnScreen(currentLocation);

        // Example: heights of 1920, 72 and 144 give 2136 * 0.45 = 961.2. With a 168 px action bar
        // and a 96 px tab strip, frameTopY is 336, and topPadding truncates 625.2 to 625.
        int topPadding = (int) (featureTopMargin - frameTopY);

        // Pages are looked up using MessageStatus int values as page indexes, and a null return
        // for any of them is skipped below.
        MessagesFragment messagesFragment = (MessagesFragment) activity
                .getPageFragment(MessageStatus.PENDING.intValue());
        ExploreFragment exploreFragment = (ExploreFragment) activity
                .getPageFragment(MessageStatus.SENT.intValue());
        PlaylistsFragment playlistsFragment = (PlaylistsFragment) activity
                .getPageFragment(MessageStatus.DELIVERED.intValue());

        if (messagesFragment != null) {
            messagesFragment.setHeaderPadding(topPadding);
        }
        if (exploreFragment != null) {
            exploreFragment.setTopOffset(topPadding);
        }
        if (playlistsFragment != null) {
            playlistsFragment.setHeaderOffset(topPadding);
        }
    }
}
