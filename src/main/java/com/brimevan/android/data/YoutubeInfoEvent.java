package com.brimevan.android.data;

/**
 * Result of a stream-url lookup. fileName echoes the looked-up file name so the service can drop
 * answers for media that is no longer current.
 */
public class YoutubeInfoEvent {
    public final boolean success;
    public final String url;
    public final String fileName;

    public YoutubeInfoEvent(boolean success, String url, String fileName) {
        this.success = success;
        this.url = url;
        this.fileName = fileName;
    }
}
