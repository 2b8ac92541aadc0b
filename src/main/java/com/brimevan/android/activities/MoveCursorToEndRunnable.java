/*
 * Posted by FocusRequestListener; when run, moves the cursor of the stored view, which must be an
 * EditText, to the end of its text.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.EditText;

import com.brimevan.android.libraries.UiUtils;

class MoveCursorToEndRunnable implements Runnable {
    final FocusRequestListener listener;
    final View view;

    MoveCursorToEndRunnable(FocusRequestListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        UiUtils.moveCursorToEnd((EditText) view);
    }
}
