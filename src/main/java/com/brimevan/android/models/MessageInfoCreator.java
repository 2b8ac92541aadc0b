/*
 * Parcelable creator for MessageInfo: both interface methods delegate to typed helpers that call
 * MessageInfo's Parcel constructor or allocate a typed array.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageInfoCreator implements Parcelable.Creator {
    public MessageInfo readMessageInfo(Parcel in) {
        return new MessageInfo(in);
    }

    public MessageInfo[] messageInfoArray(int size) {
        return new MessageInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readMessageInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return messageInfoArray(size);
    }
}
