/*
 * Loads playlist names through the inherited PlaylistLoadTask and, in onPostExecute, shows them in
 * a list dialog. A cancel entry is added after the names. Taps are handled by
 * PlaylistItemClickListener, which reads this task's context, media and dialog fields.
 */
package com.brimevan.android.libraries;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.brimevan.android.contacts.PlaylistLoadTask;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

final class PlaylistChooserTask extends PlaylistLoadTask {
	final Context context;
	final Dialog dialog;
	final Media media;
	
	PlaylistChooserTask(final Context context, final Media media, final Dialog dialog) {
		this.context = context;
		this.media = media;
		this.dialog = dialog;
	}
	
	/**
	 * Shows a dialog listing the given playlists, followed by a cancel item.
	 * 
	 * @param playlists The playlist names to list
	 */
	protected void showPlaylistDialog(final String[] playlists) {
		// The array is one slot longer than playlists so the cancel label sits at the last index.
		// For example, 3 playlists give 4 items with cancel at index 3, the index the click
		// listener checks.
		final CharSequence[] cancelItem = new CharSequence[playlists.length + 1];
		for (int i = 0; i < playlists.length; ++i) {
			cancelItem[i] = playlists[i];
		}
		cancelItem[cancelItem.length - 1] = context.getString(R.string.button_cancel_button);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.add_to_playlist_action_sheet_title)
		.setOnCancelListener(new EmptyCancelListener(this)).setItems(cancelItem,
				new PlaylistItemClickListener(this, cancelItem, playlists));
		// This local dialog is separate from the dialog field, which is passed on for the
		// create-playlist path.
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onPostExecute(final String[] result) {
		showPlaylistDialog(result);
	}
}
