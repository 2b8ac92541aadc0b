package com.brimevan.android.callbacks;

import android.support.v4.view.di;

/**
 * Marker interface that adds no members of its own.
 */
public interface PagerAdapterItem extends di {
}
