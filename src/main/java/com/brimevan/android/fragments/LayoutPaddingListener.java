/*
 * One-shot layout listener that pushes the explore fragment's no-internet view down to about 45%
 * of the full screen height, measured from the root view's top.
 */
package com.brimevan.android.fragments;

import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

class LayoutPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ExploreFragment fragment;

    LayoutPaddingListener(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first means the padding below is added only once per registration.
        ViewUtils.removeOnGlobalLayoutListener(fragment.rootView, this);
        DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(fragment.getActivity());
        float viewHeight = displayMetrics.heightPixels +
                ViewUtils.getStatusBarHeight(fragment.getActivity()) +
                ViewUtils.getNavigationBarHeight(fragment.getActivity());
        viewHeight *= 0.45f;

        int[] rootCoords = {0, 0};
        fragment.rootView.getLocationOnScreen(rootCoords);

        // For example, 1920 display + 75 status + 144 navigation = 2139 px, times 0.45 = 962.55;
        // with the root at y 200 this leaves 762.55, cast to 762. That value is added to the
        // existing top padding, while left, right and bottom padding become 0.
        viewHeight -= rootCoords[1];

        fragment.noInternetView.setPadding(0, (int) viewHeight + fragment.noInternetView.getPaddingTop(), 0, 0);
    }
}
