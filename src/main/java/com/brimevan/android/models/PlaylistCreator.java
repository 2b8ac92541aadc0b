package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Creator for Playlist. Both interface methods delegate to the typed helpers.
 */
final class PlaylistCreator implements Parcelable.Creator {
    public Playlist readPlaylist(Parcel in) {
        return new Playlist(in);
    }

    public Playlist[] playlistArray(int size) {
        return new Playlist[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readPlaylist(in);
    }

    @Override
    public Object[] newArray(int size) {
        return playlistArray(size);
    }
}
