/*
 * Holds a text string with boxed numeric layout fields, a text size, a color, a font name and two
 * image paths, and passes them between Android components as a Parcelable. Every field is public
 * and boxed, so any of them may be null, and writeValue and readValue carry nulls through a parcel
 * unchanged.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageText implements Parcelable {
    public String text;
    public Integer left;
    public Integer top;
    public Float textSize;
    public Integer width;
    public Integer height;
    public Integer textColor;
    public String imagePath;
    public String customImagePath;
    public String fontName;

    public ImageText() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes ten values in declaration order; the Parcel constructor reads the same sequence,
        // so the two lists must change together.
        dest.writeValue(text);
        dest.writeValue(left);
        dest.writeValue(top);
        dest.writeValue(textSize);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeValue(textColor);
        dest.writeValue(imagePath);
        dest.writeValue(customImagePath);
        dest.writeValue(fontName);
    }

    /**
     * Android finds this field by name to rebuild instances; ImageTextCreator calls the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new ImageTextCreator();

    ImageText(Parcel in) {

        // Each cast must match the type written at the same position, or a ClassCastException
        // follows.
        text = (String) in.readValue(String.class.getClassLoader());
        left = (Integer) in.readValue(Integer.class.getClassLoader());
        top = (Integer) in.readValue(Integer.class.getClassLoader());
        textSize = (Float) in.readValue(Float.class.getClassLoader());
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        textColor = (Integer) in.readValue(Integer.class.getClassLoader());
        imagePath = (String) in.readValue(String.class.getClassLoader());
        customImagePath = (String) in.readValue(String.class.getClassLoader());
        fontName = (String) in.readValue(String.class.getClassLoader());
    }
}
