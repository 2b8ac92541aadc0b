/*
 * Public boxed fields describing one message, passed between components as a Parcelable and nested
 * inside Media. Every field may be null, because writeValue and readValue carry nulls through.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageInfo implements Parcelable {
    public String address;
    public Long timestamp;
    public Boolean isRead;
    public Integer state;
    public Integer direction;
    public String body;
    public Integer errorCode;
    public Long threadId;

    public MessageInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes eight values; the Parcel constructor reads them back in this same order, so the
        // two lists must change together.
        dest.writeValue(address);
        dest.writeValue(timestamp);
        dest.writeValue(isRead);
        dest.writeValue(state);
        dest.writeValue(direction);
        dest.writeValue(body);
        dest.writeValue(errorCode);
        dest.writeValue(threadId);
    }

    /**
     * Android finds this field by name to rebuild instances; MessageInfoCreator calls the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new MessageInfoCreator();

    MessageInfo(Parcel in) {

        // Each cast must match the type written at the same position in writeToParcel.
        address = (String) in.readValue(String.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
        isRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
        state = (Integer) in.readValue(Integer.class.getClassLoader());
        direction = (Integer) in.readValue(Integer.class.getClassLoader());
        body = (String) in.readValue(String.class.getClassLoader());
        errorCode = (Integer) in.readValue(Boolean.class.getClassLoader());
        threadId = (Long) in.readValue(Long.class.getClassLoader());
    }
}
