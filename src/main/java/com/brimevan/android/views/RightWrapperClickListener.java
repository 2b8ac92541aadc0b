package com.brimevan.android.views;

import android.view.View;

/**
 * A tap anywhere in the right wrapper counts as a tap on the right icon.
 */
class RightWrapperClickListener implements View.OnClickListener {

    final ABView abView;

    RightWrapperClickListener(ABView abView) {
        this.abView = abView;
    }

    @Override
    public void onClick(View v) {
        abView.ivRight.performClick();
    }
}
