/*
 * Immutable event object that carries one playlist string, fixed at construction.
 */
package com.brimevan.android.data;

public class PlaylistCreatedEvent {
    public final String playlist;

    public PlaylistCreatedEvent(String playlist) {
        this.playlist = playlist;
    }
}
