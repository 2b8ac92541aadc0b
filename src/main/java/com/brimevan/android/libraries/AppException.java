/*
 * Checked exception with an optional message and no extra state.
 */
package com.brimevan.android.libraries;

public class AppException extends Exception {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
