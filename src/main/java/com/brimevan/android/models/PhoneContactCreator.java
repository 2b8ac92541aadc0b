/*
 * Gives the Parcelable framework a way to rebuild PhoneContact objects, singly through
 * PhoneContact's Parcel constructor or as arrays.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Creator for PhoneContact. Both interface methods delegate to the typed helpers.
 */
final class PhoneContactCreator implements Parcelable.Creator {
    public PhoneContact readPhoneContact(Parcel in) {
        return new PhoneContact(in);
    }

    public PhoneContact[] phoneContactArray(int size) {
        // A real PhoneContact[] rather than Object[], so callers can cast the returned array to
        // PhoneContact[].
        return new PhoneContact[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readPhoneContact(in);
    }

    @Override
    public Object[] newArray(int size) {
        return phoneContactArray(size);
    }
}
