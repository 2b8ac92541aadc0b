package com.brimevan.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.brimevan.android.adapters.ArtistSongCursorAdapter;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.MusicAudioServiceForground;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds Media items from the rows of ArtistPlaylistActivity's query: _id (the media id), artist,
 * title, media_path, image_path, duration, video_id, video_type, selected_image_path, username.
 */
class ArtistPlaylistCursorAdapter extends ArtistSongCursorAdapter {
    final ArtistPlaylistActivity activity;

    ArtistPlaylistCursorAdapter(ArtistPlaylistActivity activity, Context context, String query) {
        super(context, query);
        this.activity = activity;
    }

    // Section id: the upper-case first letter of the title, or '#' for anything else
    @Override
    protected long getSectionId(SQLiteCursor cursor) {
        String title = cursor.getString(2);
        char letter = StringUtils.isBlank(title) ? '#' : Character.toUpperCase(title.charAt(0));
        return (letter < 'A' || letter > 'Z') ? '#' : letter;
    }

    @Override
    protected Media getMediaFromCursor(Cursor cursor) {
        Long id = cursor.getLong(0);
        Media media = new Media(id, cursor.getString(1), null, cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getString(9));
        // The caption combines the playlist tag with the media id.
        media.caption = MusicAudioServiceForground.formatMediaId(activity.getPlaylistTag(), id);
        return media;
    }
}
