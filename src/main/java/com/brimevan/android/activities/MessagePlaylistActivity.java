package com.brimevan.android.activities;

import android.content.Loader;
import android.os.Bundle;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.libraries.CursorLoaderWithTag;

/**
 * Lists the songs of a playlist message (EXTRA_PLAYLIST_ID, a messages_playlists id). Tapping a
 * song plays the whole list.
 */
public class MessagePlaylistActivity extends BasePlaylistActivity {

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected CursorSongAdapter createAdapter() {
        return new MessagePlaylistCursorAdapter(this, this);
    }

    @Override
    protected String getPlaylistTag() {
        return String.format("%s_%s", MessagePlaylistActivity.class.getSimpleName(),
                getIntent().getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -1));
    }

    /**
     * The songs of a received playlist never change, so there is nothing to reload.
     */
    @Override
    protected void libraryDataInvalidated(LibraryDataInvalidatedEvent e) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Same column order as the playlist screens: _id, media_id, artist, title, image_path,
        // media_path, duration, video_id, video_type, selected_image_path, then username.
        String query = "SELECT rowid AS _id, media_id, artist, title, image_path, NULL AS media_path, duration, "
                + "video_id, video_type, selected_image_path, username FROM messages_playlist_medias "
                + "WHERE playlist_id = ? ORDER BY rowid";
        String[] selectionArgs = new String[]{String.valueOf(
                getIntent().getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -1))};
        loader = new CursorLoaderWithTag(this, MmDatabaseHelper.getInstance(), query, selectionArgs);
        return loader;
    }
}
