/*
 * Parcelable creator for ImageText: both interface methods delegate to typed helpers that call
 * ImageText's Parcel constructor or allocate a typed array.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageTextCreator implements Parcelable.Creator {
    public ImageText readImageText(Parcel in) {
        return new ImageText(in);
    }

    public ImageText[] imageTextArray(int size) {
        return new ImageText[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readImageText(in);
    }

    @Override
    public Object[] newArray(int size) {
        return imageTextArray(size);
    }
}
