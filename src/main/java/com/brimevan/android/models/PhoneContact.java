/*
 * A value object whose identity is its number alone: equals and hashCode ignore the name, the
 * contact type and the messaging flag. RecipientCursorLoader relies on this to skip a selected
 * contact that shares the primary contact's number. The four fields cross a parcel in declaration
 * order, and PhoneContactCreator rebuilds instances.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to reference a phone number, and optionally, display info
 */

public class PhoneContact implements Parcelable {

    private String name;
    private String number;
    private Integer contactType;
    private Integer hasMessaging;

    public PhoneContact(String name, String number, Integer contactType, Integer hasMessaging) {
        this.name = name;
        this.number = number;
        this.contactType = contactType;
        this.hasMessaging = hasMessaging;
    }

    public PhoneContact() {}

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Integer getHasMessaging() {
        return hasMessaging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneContact that = (PhoneContact)o;

        // Two contacts with null numbers are equal; otherwise the numbers must match character for
        // character, so 555 1234 and 5551234 differ.
        return number != null ? number.equals(that.number) : that.number == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null number hashes to 0, and equal numbers give equal hashes.
        return number != null ? number.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: name, number, contactType, hasMessaging.
        dest.writeValue(name);
        dest.writeValue(number);
        dest.writeValue(contactType);
        dest.writeValue(hasMessaging);
    }

    public static final Parcelable.Creator CREATOR = new PhoneContactCreator();

    PhoneContact(Parcel in) {
        name = (String) in.readValue(String.class.getClassLoader());
        number = (String) in.readValue(String.class.getClassLoader());
        contactType = (Integer) in.readValue(Integer.class.getClassLoader());
        hasMessaging = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
