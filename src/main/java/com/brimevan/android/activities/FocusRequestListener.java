/*
 * When an edit field gains focus and already holds text, moves its cursor to the end 80 ms later
 * through MoveCursorToEndRunnable.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.EditText;

class FocusRequestListener implements View.OnFocusChangeListener {
    final SongPlayerActivity player;

    FocusRequestListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // The view must be an EditText; any other view fails the cast.
        if (focus && ((EditText) view).getText().length() > 0) {
            view.postDelayed(new MoveCursorToEndRunnable(this, view), 80);
        }
    }
}
