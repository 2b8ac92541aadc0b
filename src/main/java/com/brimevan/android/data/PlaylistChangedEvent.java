package com.brimevan.android.data;

import com.brimevan.android.models.Media;

/**
 * A media was added to (action 1) or removed from (action 2) the named playlist.
 */
public class PlaylistChangedEvent {
    public final String playlistName;
    public final int action;
    public final Media media;

    public PlaylistChangedEvent(String playlistName, int action, Media media) {
        this.playlistName = playlistName;
        this.action = action;
        this.media = media;
    }
}
