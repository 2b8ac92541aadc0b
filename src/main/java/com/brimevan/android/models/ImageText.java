package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeValue and readValue carry null, so every boxed field may be null after a round trip.
 */
public class ImageText implements Parcelable {
    public String text;
    public Integer textColor;
    public Integer backgroundColor;
    public Float scale;
    public Integer x;
    public Integer y;
    public Integer rotation;
    public String fontName;
    public String imageUrl;
    public String caption;

    public ImageText() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match ImageText(Parcel). A new field goes in at the same position in
        // both.
        dest.writeValue(text);
        dest.writeValue(textColor);
        dest.writeValue(backgroundColor);
        dest.writeValue(scale);
        dest.writeValue(x);
        dest.writeValue(y);
        dest.writeValue(rotation);
        dest.writeValue(fontName);
        dest.writeValue(imageUrl);
        dest.writeValue(caption);
    }

    /**
     * Parcel locates this through a public static final field named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new ImageTextCreator();

    ImageText(Parcel in) {

        text = (String) in.readValue(String.class.getClassLoader());
        textColor = (Integer) in.readValue(Integer.class.getClassLoader());
        backgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        scale = (Float) in.readValue(Float.class.getClassLoader());
        x = (Integer) in.readValue(Integer.class.getClassLoader());
        y = (Integer) in.readValue(Integer.class.getClassLoader());
        rotation = (Integer) in.readValue(Integer.class.getClassLoader());
        fontName = (String) in.readValue(String.class.getClassLoader());
        imageUrl = (String) in.readValue(String.class.getClassLoader());
        caption = (String) in.readValue(String.class.getClassLoader());
    }
}
