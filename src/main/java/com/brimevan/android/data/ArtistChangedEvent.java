package com.brimevan.android.data;

/**
 * A media's artist was renamed; artistName is the new name.
 */
public class ArtistChangedEvent {
    public final String artistName;

    public ArtistChangedEvent(String artistName) {
        this.artistName = artistName;
    }
}
