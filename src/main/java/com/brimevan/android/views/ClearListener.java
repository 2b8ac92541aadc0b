package com.brimevan.android.views;

/**
 * Told when the clear icon of a ClearableEditText has emptied the field.
 */
public interface ClearListener {
    void onCleared();
}
