/*
 * An immutable name and Integer pair; toString returns only the name, so wherever the object is
 * rendered as text, just the name shows.
 */
package com.brimevan.android.models;

public class NamedValue {

    private String name;
    private Integer value;

    public NamedValue(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
