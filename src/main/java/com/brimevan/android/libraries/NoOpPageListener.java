package com.brimevan.android.libraries;

import android.support.v4.view.di;

/**
 * Every callback is a no-op, so this can be passed where page events need no handling.
 */
public class NoOpPageListener implements di {
    @Override
    public void a(int position) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
