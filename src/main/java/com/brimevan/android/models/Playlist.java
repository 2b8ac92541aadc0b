/*
 * A named playlist with an id and an added timestamp, passed between components as a Parcelable in
 * the order id, name, dateAdded.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable {

    private Integer id;
    private String name;
    private Long dateAdded;

    public void setId(int id) {
        this.id = id;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Playlist() {

    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes id, so setId must have run, or the parcel must have carried an id, before this is
     * called.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Renders as the name alone; with no name set this returns null.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes three values in the same order that the Parcel constructor reads them.
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(dateAdded);
    }

    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    Playlist(Parcel in) {

        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        dateAdded = (Long) in.readValue(Long.class.getClassLoader());
    }
}
