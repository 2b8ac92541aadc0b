package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

/**
 * Runs once after the first layout, then adds top padding to the contacts empty view so its
 * content starts about a third of the way down the screen. It unregisters itself before measuring.
 */
class ContactsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ContactsActivity activity;

    ContactsLayoutListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(activity.rootView, this);

        float screenThird = ViewUtils.getDisplayMetrics(activity).heightPixels/3f;

        int[] location = new int[2];
        activity.rootView.getLocationOnScreen(location);

        int relativePixelsToEdge = location[1] + ViewUtils.getStatusBarHeight(activity);

        // Example: a height of 1800 gives a third of 600; the root at y 100 plus a status bar of
        // 60 gives 160; the padding added is 440.
        int padding = (int) (screenThird - relativePixelsToEdge);
        activity.emptyView.setPadding(0,padding + activity.emptyView.getPaddingTop(),0,0);

    }
}
