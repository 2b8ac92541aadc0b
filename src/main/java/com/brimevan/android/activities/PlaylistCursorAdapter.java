/*
 * Turns playlist cursor rows into Media items for the playlist screen, putting every row in one
 * section and giving each item a caption built from the playlist tag and the item id.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.MusicAudioServiceForground;

class PlaylistCursorAdapter extends CursorSongAdapter {
	final PlaylistActivity activity;
	PlaylistCursorAdapter(PlaylistActivity activity, Context context){
		super(context);
		this.activity = activity;
	}

	@Override
	protected long getSectionId(SQLiteCursor cursor) {
		// Section 0 for every row, so the list has no section breaks.
		return 0;
	}

	@Override
	protected Media getMediaFromCursor(Cursor cursor) {
		// Columns are read by position starting at 1 (column 0 is skipped), so the query's column
		// order must match: id, title, artist, release title, genre, duration, source id, bucket,
		// thumbnail.
		Long id                 = cursor.getLong(1);
		String title            = cursor.getString(2);
		String artist           = cursor.getString(3);
		String releaseTitle = cursor.getString(4);
		String genre            = cursor.getString(5);
		Long duration           = cursor.getLong(6);
		String sourceId         = cursor.getString(7);
		String s3Bucket         = cursor.getString(8);
		String thumbUrl         = cursor.getString(9);

		// The caption joins the playlist tag with the item's id through formatMediaId.
		String caption = MusicAudioServiceForground.formatMediaId(activity.getPlaylistTag(), id);
		Media media = new Media(id, title, null, artist, genre, releaseTitle, duration, sourceId, s3Bucket, thumbUrl, null);
		media.caption = caption;
		return media;
	}
}
