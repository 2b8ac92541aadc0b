package com.brimevan.android.data;

/**
 * Posted by the playback service when playback starts, pauses, stops or completes. The media tag
 * is the current media's caption; null means nothing is loaded. Readers use several names for the
 * same values: active = playing, and key, query, mediaId and songId = the media tag; cleared,
 * stopped and idle are all true when no media tag is given.
 */
public class AudioStateEvent {
    public final boolean playing;
    public final boolean active;
    public final String key;
    public final String query;
    public final String mediaId;
    public final String songId;
    public final boolean cleared;
    public final boolean stopped;
    public final boolean idle;
    public boolean completed;

    public AudioStateEvent(boolean playing, String mediaTag) {
        this.playing = playing;
        this.active = playing;
        this.key = mediaTag;
        this.query = mediaTag;
        this.mediaId = mediaTag;
        this.songId = mediaTag;
        this.cleared = mediaTag == null;
        this.stopped = mediaTag == null;
        this.idle = mediaTag == null;
    }
}
