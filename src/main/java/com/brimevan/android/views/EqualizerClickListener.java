package com.brimevan.android.views;

import android.view.View;

/**
 * A tap on the equalizer opens the now-playing screen.
 */
class EqualizerClickListener implements View.OnClickListener {

    final ABView abView;

    EqualizerClickListener(ABView abView) {
        this.abView = abView;
    }

    @Override
    public void onClick(View v) {
        abView.openConfig(v);
    }
}
