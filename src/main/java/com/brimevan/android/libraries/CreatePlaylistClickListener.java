/*
 * Click handler for the new-playlist dialog. It logs analytics events first. Then, only if the
 * typed name is not blank, it sends a create-playlist action to DBIntentService with the
 * whitespace-normalized name. That action can also carry prepared ContentValues or one media item
 * to add. The dialog is dismissed whether or not a playlist was requested.
 */
package com.brimevan.android.libraries;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimevan.android.MMApplication;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.views.MMEditText;

import org.apache.commons.lang3.StringUtils;

final class CreatePlaylistClickListener implements View.OnClickListener {
	final String location;
	final Media media;
	final MMEditText nameInput;
	/**
	 * A value of -1 means no row id, and then no row-id extra is sent.
	 */
	final long rowId;
	final ContentValues values;
	final Dialog dialog;
	
	CreatePlaylistClickListener(final String location, final MMEditText nameInput, final ContentValues values,
			final Media media, final long rowId, final Dialog dialog) {
		this.location = location;
		this.nameInput = nameInput;
		this.values = values;
		this.media = media;
		this.rowId = rowId;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v) {
		Analytics.getInstance().trackEventWithLabel(
			"Playlist",
			"New Playlist",
			MessageUtils.translateTabName(location, SortOrder.NAME.intValue())
		);
		final Bundle params = new Bundle();
		params.putString("ADDED_FROM", location);
		Analytics.getInstance().logFacebookEvent("AddToPlaylist", params);
		Analytics.getInstance().logFacebookEvent("NewPlaylist", params);
		
		final String name = nameInput.getText().toString();
		// A blank or whitespace-only name skips the service call but still falls through to
		// dismiss.
		if (StringUtils.isNotBlank(name)) {
			final Context appContext = MMApplication.getAppContext();
			final Intent createPlaylistIntent = new Intent(appContext, DBIntentService.class);
			createPlaylistIntent.setAction("com.shellanoo.mm.ACTION_CREATE_PLAYLIST");
			createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", MessageUtils.normalizeWhitespace(name));
			
			// When prepared values exist, the service is told to add them and to update recently
			// added.
			if (values != null) {
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_VALUES", values);
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_SHOULD_ADD_TO_PLAYLIST", true);
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true);
			}
			if (media != null) {
				Analytics.getInstance().trackEventWithLabel(
					"Playlist",
					"Add Media",
					MessageUtils.translateTabName(location, SortOrder.NAME.intValue())
				);
				// A null or non-positive media id is sent as -1. When media is present, the add
				// flag is true even if values is null.
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_SHOULD_ADD_TO_PLAYLIST", true)
				.putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", (media.getId() != null && media.getId() > 0)
					? media.getId().longValue() : -1L)
				.putExtra("com.shellanoo.mm.EXTRA_TITLE", media.getAlbum())
				.putExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME", media.getTitle())
				.putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", media.getFileName())
				.putExtra("com.shellanoo.mm.EXTRA_LOCATION", location);
			} else {
				// Without media, the add flag only mirrors whether values were supplied, so a bare
				// name just creates an empty playlist.
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_SHOULD_ADD_TO_PLAYLIST",
						values != null);
			}
			if (rowId != -1) {
				createPlaylistIntent.putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId);
			}
			appContext.startService(createPlaylistIntent);
		}
		dialog.dismiss();
	}
}
