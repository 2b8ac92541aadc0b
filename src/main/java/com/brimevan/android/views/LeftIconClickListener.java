package com.brimevan.android.views;

import android.app.Activity;
import android.view.View;

/**
 * The left icon acts as back for the hosting activity.
 */
class LeftIconClickListener implements View.OnClickListener {

    final ABView abView;

    LeftIconClickListener(ABView abView) {
        this.abView = abView;
    }

    @Override
    public void onClick(View v) {
        ((Activity) abView.getContext()).onBackPressed();
    }
}
