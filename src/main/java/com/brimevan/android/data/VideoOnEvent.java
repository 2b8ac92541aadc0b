package com.brimevan.android.data;

/**
 * The player is prepared and playing; path is the data source it plays.
 */
public class VideoOnEvent {
    public final String path;

    public VideoOnEvent(String path) {
        this.path = path;
    }
}
