package com.brimevan.android.libraries;

/**
 * An object that can be toggled / confirmed
 */
public interface Confirmable {
    /**
     *
     * @return Whether the object has been toggled / confirmed
     */
    public boolean isToggled();

    /**
     * When an object is toggled
     *
     * @param checked Whether the toggle changed to on or off
     * @return Whether the toggling can proceed
     */
    public boolean onToggle(boolean checked);
}
