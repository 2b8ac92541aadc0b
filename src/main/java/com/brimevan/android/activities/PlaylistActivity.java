/*
 * Shows the songs of one playlist taken from the launching intent, loading them through a tagged
 * cursor loader whose SQL depends on the playlist id: recently played, most played, or an ordinary
 * playlist. The playlist field, set in onInitData, feeds the loader args, the tag, the extras for
 * opening a song and the removal requests. Library-invalidated and cover-changed bus events
 * restart the loader, so the query reruns with args rebuilt from the current playlist. The bus
 * registration made in onCreate is undone in onDestroy, so events also arrive while the activity
 * is paused.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaCoverChangedEvent;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CursorLoaderWithTag;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PlaylistActivity extends BasePlaylistActivity {

	private Playlist playlist;

	@Override
	protected CursorSongAdapter createAdapter() {
		return new PlaylistCursorAdapter(this, this);
	}

	@Override
	protected int getLoaderId() {
		// reloadLoader restarts this same id, so the old loader is replaced and no second loader
		// is added.
		return 0;
	}

	@Override
	protected String getPlaylistTag() {
		// For example, a playlist named "Road" gives the tag "PlaylistActivity_Road".
		return String.format("%s_%s", PlaylistActivity.class.getSimpleName(), playlist.getName());
	}

	@Override
	protected Bundle getLoaderArgs() {
		Bundle bundle = new Bundle();
		// onCreateLoader reads the id back under this same key to choose its query.
		bundle.putInt("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId());
		return bundle;
	}

	@Override
	@Subscribe
	public void libraryDataInvalidated(LibraryDataInvalidatedEvent event) {
		reloadLoader();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.addLayoutListener(titleBar.findViewById(R.id.up_wrapper), new UpWrapperLayoutListener(this));
		listView.setEmptyView(findViewById(R.id.empty));
		ViewUtils.addLayoutListener(rootView, new EmptyViewPaddingListener(this));

		// Registered here and unregistered in onDestroy, not in onResume and onPause.
		BusProvider.getBus().register(this);

		Analytics.getInstance().trackScreen("Playlist - Playlist Page");

		// Set listener for every item that is checked
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new SinglePlaylistMultiChoiceListener(this));
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		String query;
		String[] selectionArgs = null;
		// getInt yields 0 when the key is absent; the value is boxed so equals can compare it with
		// the loader's special ids.
		Integer playlistId = args.getInt("com.shellanoo.mm.EXTRA_PLAYLIST_ID");

		// All three queries return columns in the same order (_id, media_id, artist, title,
		// image_path, media_path, duration, video_id, ...), so removeSelectedMedia can read
		// indexes 1, 2, 3 and 7 whichever query ran.
		if (PlaylistListLoader.RECENTLY_PLAYED_ID.equals(playlistId)) {
			// Recently played has no selection args and lists the newest entry first, by
			// recent_medias id descending.
			query = "SELECT        m.rowid AS _id, rm.media_id AS media_id, m.artist, m.title, m.image_path," +
					" m.media_path, m.duration, m.video_id, m.video_type, m.selected_image_path " +
					"   FROM        recent_medias rm " +
					"   INNER JOIN       medias m " +
					"   ON        rm.media_id = m.media_id " +
					"ORDER BY rm.id DESC";
		} else if (PlaylistListLoader.MOST_PLAYED_ID.equals(playlistId)) {
			// Only songs played at least once and not hidden, by play count and then by last play,
			// capped at BATCH_SIZE rows.
			query = "SELECT        rowid AS _id, media_id, artist, title, image_path, media_path, duration, " +
					"video_id, video_type, selected_image_path   " +
					" FROM       most_played   " +
					" WHERE view_count > 0 AND hidden_in_most_played != 1   " +
					"ORDER BY view_count DESC, last_played DESC   " +
					" LIMIT " + AppConstants.BATCH_SIZE;
		} else {
			// The playlist id is bound through the ? placeholder, and rows keep their insertion
			// order in playlist_medias.
			query = "SELECT playlist_medias.rowid AS _id, playlist_medias.media_id, medias.artist, " +
					"medias.title, medias.image_path, medias.media_path, medias.duration, medias.video_id, medias.video_type, medias.selected_image_path " +
					"FROM playlist_medias INNER JOIN medias ON    playlist_medias.media_id = medias.media_id " +
					"WHERE    playlist_id=? " +
					"ORDER BY    playlist_medias.rowid";
			selectionArgs = new String[]{String.valueOf(playlistId)};
		}

		// Kept in the inherited loader field as well as returned.
		loader = new CursorLoaderWithTag(this, MmDatabaseHelper.getInstance(),
				query, selectionArgs);
		return loader;
	}

	@Override
	protected void onDestroy() {
		BusProvider.getBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader loader, Object o) {
		// The result is cast to Cursor and passed to onCursorLoaded, which holds the close rule.
		onCursorLoaded(loader, (Cursor) o);
	}

	@Subscribe
	public void onMediaCoverChanged(MediaCoverChangedEvent event) {
		reloadLoader();
	}

	@Override
	protected void onBeforeSongOpen(Intent intent) {
		super.onBeforeSongOpen(intent);
		intent.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId());
		intent.putExtra("com.shellanoo.mm.EXTRA_FORCE_TITLE", playlist.getName());
	}

	@Override
	public void onCursorLoaded(Loader loader, Cursor c) {
		super.onCursorLoaded(loader, c);

		// A recently played list with no rows closes the screen; other playlists stay open and
		// show the empty view.
		if (PlaylistListLoader.RECENTLY_PLAYED_ID.equals(playlist.getId()) && adapter.isEmpty()) {
			finish();
		}
	}

	private void reloadLoader() {
		// getLoaderArgs builds a fresh bundle on each call, so a restart always uses the current
		// playlist id.
		getLoaderManager().restartLoader(getLoaderId(), getLoaderArgs(), this);
	}

	@Override
	protected void setEditMode(boolean editMode) {
		super.setEditMode(editMode);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		// The extra may be absent; the title changes only when the name is not blank, otherwise
		// the title bar keeps its previous title.
		playlist = getIntent().getParcelableExtra("com.shellanoo.mm.EXTRA_PLAYLIST");
		if (playlist != null) {
			String playlistName = playlist.getName();
			if (StringUtils.isNotBlank(playlistName)) {
				titleBar.setTitle(playlistName);
			}
		}
	}

	/**
	 * `selected` holds list positions as Integers. Positions whose item is null are skipped. Each
	 * song sends one remove request to `DBIntentService` and one to the audio service, keyed by
	 * the media id from column 1. The audio service receives that id under `EXTRA_ID`.
	 */
	void removeSelectedMedia(ArrayList selected) {
		for (int i = 0; i < selected.size(); i++) {
			int position = (Integer) selected.get(i);
			Cursor item = (Cursor) listView.getItemAtPosition(position);
			if (item != null) {
				startService(new Intent(this, DBIntentService.class)
						.setAction("com.shellanoo.mm.ACTION_REMOVE_FROM_PLAYLIST")
						.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId())
						.putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", item.getLong(1))
						.putExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME", item.getString(2))
						.putExtra("com.shellanoo.mm.EXTRA_TITLE", item.getString(3))
						.putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", item.getString(7))
						.putExtra("com.shellanoo.mm.EXTRA_LOCATION",
								"playlist"));
				// Sent for each row right after the database request, using the same media id from
				// column 1.
				startService(new Intent(this, MusicAudioServiceForground.class)
						.setAction("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID")
						.putExtra("com.shellanoo.mm.EXTRA_ID", item.getLong(1)));
			}
		}
	}

}
