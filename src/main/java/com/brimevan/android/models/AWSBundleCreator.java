/*
 * Parcelable creator for AWSBundle: both interface methods delegate to typed helpers that build a
 * bundle from a parcel or allocate an array.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AWSBundleCreator implements Parcelable.Creator {
    public AWSBundle readBundle(Parcel in) {
        return new AWSBundle(in);
    }

    public AWSBundle[] newBundleArray(int size) {
        return new AWSBundle[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readBundle(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newBundleArray(size);
    }
}
