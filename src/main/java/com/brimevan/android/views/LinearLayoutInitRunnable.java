package com.brimevan.android.views;

/**
 * Lets touches through to the root view's children again once the opening animation is over.
 */
class LinearLayoutInitRunnable implements Runnable {
    final LinearLayoutRootView view;

    LinearLayoutInitRunnable(LinearLayoutRootView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.blockTouches = false;
    }
}
