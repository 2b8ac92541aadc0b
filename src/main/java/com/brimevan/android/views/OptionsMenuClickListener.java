package com.brimevan.android.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * The options icon opens the hosting activity's options menu, for devices without a menu key.
 */
class OptionsMenuClickListener implements View.OnClickListener {

    final ABView abView;
    final ImageView icon;

    OptionsMenuClickListener(ABView abView, ImageView icon) {
        this.abView = abView;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        ((Activity) abView.getContext()).openOptionsMenu();
    }
}
