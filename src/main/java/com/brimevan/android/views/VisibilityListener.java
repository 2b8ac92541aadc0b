package com.brimevan.android.views;

/**
 * Told when a field starts (true) or stops (false) being edited, that is when its keyboard is
 * shown or hidden.
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
