package com.brimevan.android.data;

/**
 * A text colour was picked in the text bar; color is the picked view's tag, as Color.parseColor reads it.
 */
public class ColorSelectedEvent {
    public final String color;

    public ColorSelectedEvent(String color) {
        this.color = color;
    }
}
