/*
 * Maps rows of a song cursor onto the all-music list. Rows are grouped into alphabetical sections
 * by the fourth column, and each row becomes a Media model whose caption is a playback-service
 * media id. Outside the picker, each row's artist line also opens that artist's page. List row ids
 * come from column 1, the same column used as the Media id.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.view.View;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.libraries.ListItemViews;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.MusicAudioServiceForground;

import org.apache.commons.lang3.StringUtils;

class AllMusicCursorAdapter extends CursorSongAdapter {

    final AllMusicActivity activity;

    AllMusicCursorAdapter(AllMusicActivity host, Context context) {
        super(context);

        activity = host;
    }

    // Section id: the upper-case first letter, or '#' for anything else
    @Override
    protected long getSectionId(SQLiteCursor cursor) {
        String allNames = cursor.getString(3);

        // Blank or null names keep '#'. For example, "beatles" gives 'B' (66), while "1999" gives
        // '#' (35) because '1' falls outside A to Z.
        long id = '#';
        if (!StringUtils.isBlank(allNames)) {
            char letter = Character.toUpperCase(allNames.charAt(0));
            if (letter < 'A' || letter > 'Z') {
                letter = '#';
            }
             id = letter;
        }

        return id;
    }


    /**
     * Outside the picker, the row's artist line opens the artist's page (column 2 is the artist).
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The listener is rebuilt on every bind because row views are recycled and must point at
        // the artist of the row now shown.
        if (!(activity instanceof AllMusicPickerActivity)) {
            ((ListItemViews) view.getTag()).secondaryText.setOnClickListener(
                    new ArtistOpenClickListener(activity, cursor.getString(2)));
        }
    }

    @Override
    protected Media getMediaFromCursor(Cursor cursor) {
        Long id = cursor.getLong(1);
        String firstName = cursor.getString(2);
        String allNames = cursor.getString(3);
        String album = cursor.getString(4);
        String artist = cursor.getString(5);
        Long duration = cursor.getLong(6);
        String fileName = cursor.getString(7);
        String filePath = cursor.getString(8);
        String cover = cursor.getString(9);
        String covers = cursor.getString(10);

        // The caption stores an id that pairs the activity's simple class name with the row id,
        // formatted by the playback service.
        String mediaId = MusicAudioServiceForground.formatMediaId(AllMusicActivity.class.getSimpleName(), id);
        Media currentMedia = new Media(id, firstName, null, allNames, artist, album, duration, fileName, filePath, cover, covers);
        currentMedia.setFileName(fileName);
        currentMedia.setFilePath(filePath);
        currentMedia.caption = mediaId;

        return currentMedia;

    }

    @Override
    public long getItemId(int position) {
        // With no cursor at that position the id is -1; otherwise it is the row's column 1 value.
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null ? cursor.getLong(1) : -1;
    }
}
