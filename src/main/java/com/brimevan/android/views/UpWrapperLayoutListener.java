/*
 * Listens for a global layout of abView's upWrapper and, on its callback, only unregisters itself
 * through ViewUtils.
 */
package com.brimevan.android.views;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

class UpWrapperLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ABView abView;

    UpWrapperLayoutListener(ABView abView) {
        this.abView = abView;
    }

    @Override
    public void onGlobalLayout() {
        // Removal during the callback makes this listener a one-shot.
        ViewUtils.removeOnGlobalLayoutListener(abView.upWrapper, this);
    }
}
