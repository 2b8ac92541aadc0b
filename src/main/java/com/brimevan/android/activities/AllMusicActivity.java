/*
 * Shows the song library as a list with sticky section headers, backed by a raw SQLite query run
 * through a CursorLoaderWithTag. The loader's tag holds the search text it was built with.
 * searchLibrary restarts the loader and sets a restartingLoad gate. Requests that arrive during a
 * load are held as one pending search, which applyLoadedCursor replays once the load finishes. Bus
 * events for library changes and deleted media force a reload with the current query. Audio events
 * update which row shows as playing. If the library has no rows and no search is active, the
 * screen closes itself.
 */
package com.brimevan.android.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaDeletedEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.ActivityIds;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CursorLoaderWithTag;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.ClearableEditText;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AllMusicActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	private final int loaderId = ActivityIds.getIdForActivity(AllMusicActivity.class);
	protected CursorLoaderWithTag cursorLoader;
	protected CursorSongAdapter adapter;
	protected ABView actionBarView;
	private View rootView;
	protected StickyListHeadersListView listView;
	protected ClearableEditText searchInput;
	private View bannerView;
	private View paddingView;
	protected boolean dataLoaded = false;
	private boolean restartingLoad = false;
	private boolean pendingSearch = false;
	private boolean pendingQuiet = false;
	private String pendingQuery;
	ActionMode actionMode;
	protected boolean resumed = false;
	String lastQuery = "";

	/**
	 * Section headers are shown only when the query is empty. The fast-scroll bar and its right
	 * padding are used only with no query and at least 15 rows. With no query, 14 songs get plain
	 * scrolling and 15 get fast scroll.
	 */
	private void updateFastScroll(String query) {
		int count = 0;
		if (adapter != null) {
			adapter.setSectionHeadersVisible((StringUtils.isEmpty(query)));
			count = adapter.getCount();
		}

		if (query != null && query.length() > 0 || count < 15) {
			if (listView != null) {
				setScrollIndicators(false);

				listView.setPadding(0, 0, 0, 0);
			}
		} else {
			setScrollIndicators(true);
			listView.setPadding(0, 0, 
					(int) this.getResources().getDimension(R.dimen.library_listview_right_padding_fastscroll), 0);
		}
	}

	// Deletes the media at the selected list positions
	void deleteSelectedMedia(ArrayList selectedItemsArray) {
		// Each entry is a list position, which is turned into a cursor row to read its media_id.
		// For each item, two service requests are sent: one deletes the media from the database,
		// and the other removes it from the audio service.
		for (int i = 0; i < selectedItemsArray.size(); i++) {

			// given cursor from list position, get media id

			Cursor cursor = (Cursor) listView.getItemAtPosition(((Integer) selectedItemsArray
					.get(i)));

			if (cursor != null) {
				Long mediaId = cursor.getLong(cursor.getColumnIndex("media_id"));

				if (mediaId != null) {
					// Pass media ID to delete from SQLite
					Intent deleteSelectedMediaIntent = new Intent(this,
							DBIntentService.class)
							.setAction(
									"com.shellanoo.mm.ACTION_DELETE_MEDIA_FROM_LIBRARY")
							.putExtra("com.shellanoo.mm.EXTRA_ID", mediaId);

					startService(deleteSelectedMediaIntent);

					// end audio
					Intent stopAudioIntent = new Intent(this,
							MusicAudioServiceForground.class)
							.setAction("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID")
							.putExtra("com.shellanoo.mm.EXTRA_ID", mediaId);

					startService(stopAudioIntent);
				}
			}
		}
	}

	private String currentQuery() {
		// This is the query the current loader was built with, or null before any loader exists.
		return cursorLoader == null ? null : (String) cursorLoader.getTag();
	}

	/**
	 * The loader is restarted when there is no loader yet, when the query is null, when quiet
	 * forces a reload, or when the trimmed query differs from the loader's tag. Typing "rock "
	 * while the tag is "rock" does nothing unless quiet is set.
	 */
	final void searchLibrary(String query, boolean quiet) {

		if (!restartingLoad) {

			// trim whitespace
			if (query != null) {
				query = query.trim();
			}

			if (cursorLoader == null || query == null || quiet
					|| !query.equals(cursorLoader.getTag())) {

				// The gate stays set until applyLoadedCursor releases it in its finally block.
				restartingLoad = true;

				Bundle args = new Bundle();
				args.putString("com.shellanoo.mm.EXTRA_QUERY", query);

				LoaderManager lm = getLoaderManager();
				lm.restartLoader(loaderId, args, AllMusicActivity.this);

			}
		} else {
			// Remember the latest request so it runs once the current load finishes.
			pendingSearch = true;
			// Only the latest pending query is kept, but quiet is ORed in. A forced reload
			// requested during the load is therefore not lost to a later plain search.
			pendingQuery = query;
			pendingQuiet = pendingQuiet || quiet;
		}

	}

	private void bindViews() {
		rootView = findViewById(R.id.root_view);
		actionBarView = (ABView) findViewById(R.id.ab_view);
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		bannerView = findViewById(R.id.banner);
	}

	private void setScrollIndicators(boolean value) {
		if (listView != null) {
			listView.setVerticalScrollBarEnabled(value);
			listView.setFastScrollAlwaysVisible(value);
			listView.setFastScrollEnabled(value);
			listView.setVerticalFadingEdgeEnabled(value);
		}
	}

	private void createAdapter() {
		adapter = new AllMusicCursorAdapter(this, this);
	}

	/**
	 * The flag decides visibility. true shows the search field and keeps the padding view's space
	 * (INVISIBLE); false removes both.
	 */
	final void setSearchVisible(boolean quiet) {
		if (searchInput != null) {
			searchInput.setVisibility(quiet ? View.VISIBLE : View.GONE);
		}
		if (paddingView != null) {
			paddingView.setVisibility(quiet ? View.INVISIBLE : View.GONE);
		}
	}

	protected AdapterView.OnItemClickListener createItemClickListener() {
		return new AllMusicItemClickListener(this);
	}

	/**
	 * Runs for each finished load. It swaps in the new cursor, updates the banner and the search
	 * field, and closes the screen when nothing is left to show.
	 */
	public void applyLoadedCursor(Loader loader, Cursor data) {
		try {
			cursorLoader = (CursorLoaderWithTag) loader;

			if (adapter != null) {
				adapter.swapCursor(data);
			}

			// update view active before transition
			if (bannerView != null) {
				// The banner appears only for a non-null query tag when the result is empty and
				// the adapter has a search active. A null tag hides the banner and also hides the
				// keyboard.
				Object loadTag = ((CursorLoaderWithTag) loader).getTag();
				if (loadTag != null) {
					bannerView.setVisibility(data.getCount() <= 0
							&& adapter.isToggled() ? View.VISIBLE : View.GONE);
				} else {
					bannerView.setVisibility(View.GONE);
					UiUtils.hideKeyboard(this, searchInput);
					searchInput.clearFocus();
				}
			}

			dataLoaded = true;

			// if no music exists, kill the activity
			if (adapter.getCount() > 0 || adapter.isToggled()) {
				if (searchInput.getVisibility() == View.GONE) {
					setSearchVisible(true);
				}
			} else {
				setSearchVisible(adapter.isToggled());
				if (!adapter.isToggled()) {
					this.finish();
				}
			}

			// Fast scroll is judged from lastQuery, not from the loader's tag.
			updateFastScroll(lastQuery);
		} finally {
			restartingLoad = false;
			// The pending flags are cleared before the replay, because searchLibrary may set them
			// again.
			if (pendingSearch) {
				boolean quiet = pendingQuiet;
				pendingSearch = false;
				pendingQuiet = false;
				searchLibrary(pendingQuery, quiet);
			}
		}
	}

	protected void updateQuery(String key, boolean playing) {
		// setPlaying's return value decides whether the list is redrawn, so the list is refreshed
		// only when that returns true.
		if (adapter != null && adapter.setPlaying(key, Boolean.valueOf(playing))) {
			adapter.notifyDataSetChanged();
		}
	}

	protected AdapterView.OnItemLongClickListener createItemLongClickListener() {
		return new AllMusicItemLongClickListener(this);
	}

	@Subscribe
	public void onAudioStateChanged(AudioStateEvent audioStateEvent) {

		if (audioStateEvent == null) {
			return;
		}

		// A cleared state removes the playing mark at once. A playing state is applied through
		// AllMusicAudioRunnable 750 ms later. A stopped state is applied at once for its key.
		if (audioStateEvent.cleared) {
			updateQuery(null, false);
		} else if (audioStateEvent.playing) {
			// apply the playing state after a delay
			new Handler().postDelayed(
					new AllMusicAudioRunnable(this, audioStateEvent), 750);
		} else {
			updateQuery(audioStateEvent.key, audioStateEvent.playing);
		}

		if ( actionBarView != null ) { 

			// The equalizer in the action bar follows the event's playing flag in every case
			// except a null event.
			actionBarView.setEqualizerVisible(audioStateEvent.playing, true);
		}	
	}

	@Subscribe
	public void onAudioTerminated(AudioTerminatedEvent audioTerminatedEvent) {

		// stop animation only after audio was terminated
		updateQuery(null, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_music);

		createAdapter();
		// initLoader reuses an existing loader with this id if there is one, with its tag. With
		// none, onCreateLoader runs with null args, so the library is loaded unfiltered.
		cursorLoader = (CursorLoaderWithTag) getLoaderManager().initLoader(loaderId, null, this);

		// The screen stays on the bus from creation to destruction, so it gets library and audio
		// events even while paused. onNewMessages checks resumed itself.
		BusProvider.getBus().register(this);

		bindViews();

		actionBarView.setTitle(getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"));
		actionBarView.setTitleMargin(0);
		searchInput = (ClearableEditText) ((LinearLayout) findViewById(R.id.searchLayout)).findViewById(
				R.id.et_search);

		searchInput.clearFocus();
		paddingView = findViewById(R.id.padding_btn);
		searchInput.addTextChangedListener(new AllMusicTextWatcher(this));
		searchInput.setHint(R.string.songs_search_bar);

		searchInput.setText(currentQuery());

		searchInput.setTag("TAG_SEARCH");

		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// Tell the list view to react to clicks and touches.
		listView.setOnItemClickListener(createItemClickListener());
		listView.setOnItemLongClickListener(createItemLongClickListener());

		// A restored loader that has a search text refills the search field and sets the banner
		// from the current adapter state.
		if (StringUtils.isNotBlank((String) cursorLoader.getTag())) {
			searchInput.setText(cursorLoader.getTag().toString());
			bannerView.setVisibility((adapter.getCount() <= 0)
					&& (adapter.isToggled()) ? View.VISIBLE : View.GONE);

			
		} else {
			bannerView.setVisibility(View.GONE);
		}

		// Multi-select CAB
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AllMusicMultiChoiceListener(this));

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		String query = args == null ? null : args.getString("com.shellanoo.mm.EXTRA_QUERY");

		// A blank query drops the WHERE clause and its arguments. Otherwise the lowercased text is
		// wrapped as "%text%" and matched against both title and artist. For example, "Abc"
		// becomes the pattern "%abc%" for each of the two placeholders.
		boolean queryEmpty = !StringUtils.isNotBlank(query);
		String selection = queryEmpty ? "" : "WHERE LOWER(medias.title) LIKE ? OR LOWER(medias.artist) LIKE ?";
		String pattern = String.format("%%%s%%", query == null ? "" : query.toLowerCase());
		String[] selectionArgs = queryEmpty ? null : new String[] {pattern, pattern};
		// Null titles sort last. Among the rest, titles starting below '0' come first, then titles
		// starting above '9' (letters), then titles starting with a digit. Each group is sorted
		// case-insensitively. For example, "!x", "abba" and "99 Songs" sort in that order.
		final String sortOrder = "ORDER BY title IS NULL, SUBSTR(title, 1, 1) >= '0', " +
				"SUBSTR(title, 1, 1) <= '9', " +
				"LOWER(title) ASC";

		String queryRaw = "SELECT rowid AS _id, media_id, artist, title, image_path, media_path, duration, video_id, video_type, "
				+ "selected_image_path, username FROM medias "

				+ selection + sortOrder;

		// tell the adapter whether a query is in use
		if (adapter != null) {
			// This sets the adapter's toggled state, which applyLoadedCursor uses to tell a search
			// that found nothing from an empty library.
			adapter.onToggle(!queryEmpty);
		}

		// do query on db
		cursorLoader = new CursorLoaderWithTag(this,
				MmDatabaseHelper.getInstance(), queryRaw, selectionArgs);
		// The raw query is stored as the tag, including null or blank, and searchLibrary compares
		// against it.
		cursorLoader.setTag(query);

		return cursorLoader;
	}

	@Override
	public void onDestroy() {
		BusProvider.getBus().unregister(this);

		super.onDestroy();
	}

	@Subscribe
	public void onLibraryDataInvalidated(LibraryDataInvalidatedEvent event) {
		// Library changes reload with the same query; quiet bypasses the equal-tag check.
		searchLibrary(currentQuery(), true);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		applyLoadedCursor(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The adapter's cursor is released when the loader is reset.
		if (adapter != null) {
			adapter.swapCursor((Cursor) null);
		}
	}

	@Subscribe
	public void onMediaDeleted(MediaDeletedEvent mediaDeletedEvent) {

		// reload the list view
		searchLibrary(currentQuery(), true);
	}

	@Subscribe
	public void onNewMessages(MessageRecord record) {
		if (resumed && record != null && record.isSent()) {

			UiUtils.showNotificationDialog(this, record.retries, record.uploadId, 
					record.type, record.timestamp, getSupportFragmentManager());
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// An open selection mode is closed on pause, and the search field is shown only if the
		// list still has rows.
		if (actionMode != null) {
			actionMode.finish();

			setSearchVisible(listView.getCount() > 0 ? true : false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		// Each resume sends the request-audio-state action to the audio service.
		startService(new Intent(this, MusicAudioServiceForground.class)
				.setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));
	}

	@Override
	protected void onStop() {

		if (searchInput != null) {
			searchInput.clearFocus();
		}

		super.onStop();
	}
}
