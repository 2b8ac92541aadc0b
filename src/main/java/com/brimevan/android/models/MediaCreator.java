package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Creator for Media. Both interface methods delegate to the typed helpers.
 */
final class MediaCreator implements Parcelable.Creator {
    public Media readMedia(Parcel in) {
        return new Media(in);
    }

    public Media[] mediaArray(int size) {
        return new Media[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readMedia(in);
    }

    @Override
    public Object[] newArray(int size) {
        return mediaArray(size);
    }
}
