/*
 * Handles a tap in the playlist chooser list. The trailing cancel entry is ignored. Otherwise the
 * listener builds ContentValues for the task's media. The first entry opens the create-playlist
 * dialog with those values. Any other entry adds the media to the named playlist, either directly
 * or through a cover-download service action when the album art is an http path.
 */
package com.brimevan.android.libraries;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.brimevan.android.services.DBIntentService;
import com.shellanoo.mm.R;

class PlaylistItemClickListener implements DialogInterface.OnClickListener {
	final CharSequence[] items;
	final String[] names;
	final PlaylistChooserTask task;
	
	PlaylistItemClickListener(final PlaylistChooserTask task, final CharSequence[] items, final String[] names) {
		this.task = task;
		this.items = items;
		this.names = names;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The cancel label is always the last item, at index items.length - 1.
		if (which == items.length - 1) {
			// Cancel item chosen
			return;
		}
		
		// names is one shorter than items, so every non-cancel index is valid here.
		final String playlistName = names[which];
		final ContentValues values = new ContentValues();
		// This column-to-getter mapping is also built in SendMessageResponseListener.
		values.put("media_path", task.media.getGenre());
		values.put("image_path", task.media.getAlbumArt());
		values.put("artist", task.media.getTitle());
		values.put("album", task.media.getArtist());
		values.put("title", task.media.getAlbum());
		values.put("duration", task.media.getDurationMs());
		values.put("external_id", task.media.getThumbnailUrl());
		values.put("video_id", task.media.getFileName());
		values.put("video_type", task.media.getFilePath());
		values.put("username", task.media.getChecksum());
		values.put("selected_image_path", task.media.getSourceUrl());
		values.put("artist_updated_at", System.currentTimeMillis());
		// The row id is the message timestamp when messageInfo exists, otherwise -1.
		final long rowId = (task.media.messageInfo != null) ? task.media.messageInfo.timestamp.longValue() : -1;
		
		// Index 0 opens the add-playlist dialog, passing the values and the task's dialog.
		if (which == 0 || (TextUtils.isEmpty(playlistName)
				&& playlistName.equalsIgnoreCase(task.context.getString(R.string.button_new_plalist_button)))) {
			MessageUtils.showAddPlaylistDialog(task.context, task.media, "Create", values,
					task.dialog);
		} else {
			final String coverImagePath = task.media.getAlbumArt();
			// A null or non-http cover path adds the media at once. An http cover path goes to
			// DBIntentService together with the values, row id, media and playlist name.
			if (coverImagePath == null || !coverImagePath.startsWith("http")) {
				MessageUtils.addMediaToPlaylist(task.context, task.media, playlistName);
			} else {
				final Intent intent = new Intent(task.context, DBIntentService.class);
				intent.setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COVER_PLAYLIST")
				.putExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER", coverImagePath)
				.putExtra("com.shellanoo.mm.EXTRA_VALUES", values)
				.putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
				.putExtra("com.shellanoo.mm.EXTRA_MEDIA", task.media)
				.putExtra("com.shellanoo.mm.EXTRA_TITLE", playlistName);
				task.context.startService(intent);
			}
		}
	}
}
