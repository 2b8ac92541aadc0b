package com.brimevan.android.models;

/**
 * A recipient token: a phone number and the name shown for it. The id is the number.
 */
public class Contact {

    private String number;
    private String name;

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return number;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
