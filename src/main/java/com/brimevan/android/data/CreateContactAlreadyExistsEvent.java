package com.brimevan.android.data;

/**
 * A contact being created already exists under a name; contactType is its stored has_mm value.
 */
public class CreateContactAlreadyExistsEvent {
    public final String number;
    public final String name;
    public final int contactType;

    public CreateContactAlreadyExistsEvent(String number, String name, int contactType) {
        this.number = number;
        this.name = name;
        this.contactType = contactType;
    }
}
