/*
 * Runs once after the first layout and pushes the playlist empty view down toward 45% of the
 * screen height plus the status and navigation bar heights.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

class PlaylistEmptyViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DraggablePlaylistActivity activity;

    PlaylistEmptyViewLayoutListener(DraggablePlaylistActivity draggablePlaylistActivity) {
        activity = draggablePlaylistActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {

        // Unregisters first so later layouts don't add the padding again, since it is added on top
        // of the current top padding.
        ViewUtils.removeOnGlobalLayoutListener(activity.rootView, this);

        View emptyView = activity.listView.getEmptyView();

        int screenHeight = ViewUtils.getDisplayMetrics(activity).heightPixels;
        int statusBarHeight = ViewUtils.getStatusBarHeight(activity);

        float fortyFiveFromTop = (screenHeight + statusBarHeight + ViewUtils.getNavigationBarHeight(activity))*.45f;

        int[] location = new int[2];
        activity.rootView.getLocationOnScreen(location);

        int relativePixelsToEdge = statusBarHeight + activity.abView.getHeight();

        // Example: screen 1800, status bar 60 and navigation bar 140 give 900; an action bar of
        // 140 plus the status bar gives 200, so 700 is added.
        int padding = (int) (fortyFiveFromTop-relativePixelsToEdge);
        emptyView.setPadding(0,padding + emptyView.getPaddingTop(),0,0);
    }
}
