package com.brimevan.android.data;

/**
 * Asks the playback service to use path as the current media's cover.
 */
public class ImageChangedEvent {
    public final String path;

    public ImageChangedEvent(String path) {
        this.path = path;
    }
}
