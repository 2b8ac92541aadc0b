/*
 * Turns each row of MessagePlaylistActivity's cursor into a Media whose caption links it to this
 * playlist's tag, and keeps every row in one section.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.MusicAudioServiceForground;

/**
 * Builds Media items from the songs of a playlist message, in the column order of
 * MessagePlaylistActivity's query.
 */
class MessagePlaylistCursorAdapter extends CursorSongAdapter {
    final MessagePlaylistActivity activity;

    MessagePlaylistCursorAdapter(MessagePlaylistActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected long getSectionId(SQLiteCursor cursor) {
        // All rows share section 0, unlike the title-letter sections in
        // ArtistPlaylistCursorAdapter.
        return 0;
    }

    @Override
    protected Media getMediaFromCursor(Cursor cursor) {
        // Column 1 is media_id; column 0 is only the table's rowid.
        Long id = cursor.getLong(1);
        // Columns 5 then 4 (media_path, which the query always returns as NULL, then image_path)
        // match the Media argument order used for artist playlists.
        Media media = new Media(id, cursor.getString(2), null, cursor.getString(3), cursor.getString(5),
                cursor.getString(4), cursor.getLong(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10));
        media.caption = MusicAudioServiceForground.formatMediaId(activity.getPlaylistTag(), id);
        return media;
    }
}
