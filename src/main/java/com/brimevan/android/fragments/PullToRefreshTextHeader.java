/*
 * Header transformer for the pull-to-refresh library. Once the header view is created, it finds
 * the ptr_text view and sets its font style to 3. onReset runs an empty loop of 500000 iterations
 * before the base reset.
 */
package com.brimevan.android.fragments;

import android.app.Activity;
import android.view.View;

import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;

public class PullToRefreshTextHeader extends uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer {
    private RobotoTextView headerText;

    final MessagesFragment fragment;

    public PullToRefreshTextHeader(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReset() {
        // Busy-wait before the base implementation runs
        for (int n = 0; n < 500000; ++n) {
        }
        super.onReset();
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        if (view != null) {
            this.headerText = (RobotoTextView) view.findViewById(R.id.ptr_text);
        }
        // headerText stays null when the view is null or has no ptr_text child, and then the style
        // call is skipped.
        if (this.headerText != null) {
            this.headerText.setFontStyle(3);
        }
    }
}
