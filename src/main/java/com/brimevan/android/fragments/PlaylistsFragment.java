/*
 * Shows the playlist list with a search bar, an add-playlist header and a banner or empty state,
 * backed by a PlaylistListLoader that is restarted with the trimmed search text as its query. The
 * loader callbacks create the loader and hand each result cursor to populateFromCursor. That
 * method refills the SortableListAdapter and sets the visibility of the search bar, banner,
 * divider and empty view. The fragment registers on the event bus in onCreate and unregisters in
 * onDestroy, and library, deletion and creation events force a reload with the current query.
 * Clicks open a playlist screen, long clicks open a delete context menu, and checked rows are
 * deleted through DBIntentService.
 */
package com.brimevan.android.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevan.android.activities.AllMusicActivity;
import com.brimevan.android.activities.BaseActivity;
import com.brimevan.android.activities.DraggablePlaylistActivity;
import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaDeletedEvent;
import com.brimevan.android.data.PlaylistCreatedEvent;
import com.brimevan.android.libraries.ActivityIds;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.models.RankedItem;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ClearableEditText;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PlaylistsFragment extends BaseSearchFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Loader id derived from this class; the same id goes to both initLoader and restartLoader, so
     * a restart replaces the running loader instead of adding a second one.
     */
    protected static final int loaderId = ActivityIds.getIdForActivity(PlaylistsFragment.class);
    protected View rootView;
    protected DynamicListView listView;
    protected Bundle arguments;
    protected View bannerView;
    protected View headerDividerView;
    protected View emptyView;
    View addPlaylistHeader;
    View paddingView;
    ActionMode actionMode;
    /**
     * Latest loader built or delivered. Its tag holds the query it was created with, and
     * getSearchText reads that tag, so the query is null until onCreateLoader or
     * populateFromCursor has run.
     */
    private PlaylistListLoader loader;
    /**
     * Id picked by a long click and read by onContextItemSelected. It is set back to null after
     * each delete request, so a repeated menu choice sends nothing.
     */
    private Integer selectedPlaylistId;
    boolean selectionEnabled = false;
    /**
     * Stays false until the first populateFromCursor call, so updateFooter receives true only on
     * that first load.
     */
    private boolean hasLoadedOnce = false;
    int headerPadding = 0;
    /**
     * Top padding for the empty view, set by setHeaderOffset and reapplied in onResume when it is
     * non-zero.
     */
    private int headerOffset = 0;

    /**
     * Taps on the search layout, tagged TAG_SEARCH in setupListView, are ignored. The list index
     * is shifted by the header count, so with the two headers from addHeaderViews, index 2 maps to
     * adapter position 0.
     */
    final void onPlaylistClicked(AdapterView param, View view, int index, long id) {
        if (!"TAG_SEARCH".equals(view.getTag())) {
            Intent intent;
            int position = index - this.listView.getHeaderViewsCount();
            if ((position < ((SortableListAdapter) this.adapter).getCount())
                    && this.adapter != null
                    && ((SortableListAdapter) this.adapter).getComparable(position) != null
                    && ((SortableListAdapter) this.adapter).getCount() != 0) {
                RankedItem item = (RankedItem) ((SortableListAdapter) this.adapter).getComparable(position);
                if (item != null) {
                    Playlist playlist = new Playlist();
                    playlist.setId(item.getId());
                    playlist.setName(item.getTitle());
                    // The all-music entry opens AllMusicActivity with the playlist as an extra.
                    // Any other playlist becomes the application's current playlist and opens
                    // DraggablePlaylistActivity.
                    if (PlaylistListLoader.ALL_MUSIC_ID.equals(playlist.getId())) {
                        intent = new Intent(this.getActivity(), AllMusicActivity.class);
                        intent.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", playlist);
                    } else {
                        this.application.setCurrentPlaylist(playlist);
                        intent = new Intent(this.getActivity(), DraggablePlaylistActivity.class);
                    }
                    // Both targets get the same song context, playlist id and title extras.
                    this.startActivity(intent.putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Playlist").putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId()).putExtra("com.shellanoo.mm.EXTRA_TITLE", playlist.getName()));
                }
            }
        }
    }

    /**
     * Each position is resolved through listView.getItemAtPosition, so these are list positions
     * that include headers. One ACTION_DELETE_PLAYLIST request is sent per item with a non-null
     * id. selectedPlaylistId is used as a scratch slot and cleared after each request, which also
     * drops any id left by a long click.
     */
    private void deletePlaylists(ArrayList paramArrayList) {
        for (int j = 0; j < paramArrayList.size(); j++) {
            RankedItem rankedItem = (RankedItem) this.listView.getItemAtPosition(((Integer) paramArrayList.get(j)).intValue());
            if (rankedItem != null) {
                this.selectedPlaylistId = rankedItem.getId();
                if (this.selectedPlaylistId != null) {
                    Analytics.getInstance().trackEvent("Playlist", "Delete");
                    Analytics.getInstance().logFacebookSimpleEvent("DeletePlaylist");
                    getActivity().startService(new Intent(this.getActivity(), DBIntentService.class).setAction("com.shellanoo.mm.ACTION_DELETE_PLAYLIST").putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", this.selectedPlaylistId));
                    this.selectedPlaylistId = null;
                }
            }
        }
    }

    /**
     * While search shows, the padding view is INVISIBLE rather than GONE, so it keeps its space in
     * the layout; hiding search removes both views.
     */
    final void setSearchVisible(boolean visible) {
        if (searchField != null) {
            searchField.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (paddingView != null) {
            paddingView.setVisibility(visible ? View.INVISIBLE : View.GONE);
        }
    }

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    /**
     * getCheckedItemPositions can keep false entries for rows that were unchecked, so only keys
     * whose value is true are collected; for example {3:true, 4:false} yields [3].
     */
    final void deleteCheckedPlaylists() {
        SparseBooleanArray selectedItems = this.listView.getCheckedItemPositions();
        ArrayList<Integer> positions = new ArrayList();
        for (int j = 0; j < selectedItems.size(); j++) {
            if (selectedItems.valueAt(j)) {
                positions.add(selectedItems.keyAt(j));
            }
        }
        this.deletePlaylists(positions);
    }

    /**
     * The activity must create its playlistDialog before MessageUtils.showAddPlaylistDialog reads
     * it from the activity. After that, the search field loses focus.
     */
    final void openSearchResults() {
        ((BaseActivity) this.getActivity()).createPlaylistDialog();
        MessageUtils.showAddPlaylistDialog(this.getActivity(), null, "Playlists", null, ((BaseActivity) this.getActivity()).playlistDialog);
        this.searchField.clearFocus();
    }

    /**
     * Wires up the search field found in the search layout: hint, initial text from the loader
     * tag, a PlaylistsSearchWatcher for typing, and the shared scroll listener. The TAG_SEARCH tag
     * lets onPlaylistClicked ignore taps on it. Fast scroll is turned off and the right padding is
     * set to zero.
     */
    @Override
    protected void setupListView() {
        ListView listView = this.getListView();
        LinearLayout searchLayout = (LinearLayout) this.rootView.findViewById(R.id.searchLayout);
        this.searchField = (ClearableEditText) searchLayout.findViewById(R.id.et_search);
        this.setSearchAction(this.searchField);
        this.searchField.clearFocus();
        this.paddingView = searchLayout.findViewById(R.id.padding_btn);
        this.searchField.addTextChangedListener(new PlaylistsSearchWatcher(this));
        this.attachScrollListener(listView, searchLayout, this.searchField);
        this.searchField.setHint(this.getSearchHintResId());
        this.searchField.setText(this.getSearchText());
        searchLayout.setTag("TAG_SEARCH");
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), 0, listView.getPaddingBottom());
    }

    /**
     * The offset is added to the empty view's current top padding, so calls stack: 20 then 30 on a
     * padding of 10 gives 60. onResume instead sets the padding to exactly the last offset.
     */
    public void setHeaderOffset(int offset) {
        headerOffset = offset;
        if (emptyView != null) {
            emptyView.setPadding(0, emptyView.getPaddingTop() + offset, 0, 0);
        }
    }


    /**
     * Refills the adapter one row at a time from the _id, title, image_path, songs_count and
     * p_order columns. It then sets view visibility from the adapter's count and its toggled
     * (search) state.
     */
    public void populateFromCursor(Loader loader, Cursor cursor) {
        this.loader = (PlaylistListLoader) loader;
        if (this.adapter != null) {
            ((SortableListAdapter) this.adapter).clear();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    int selecteID = cursor.getColumnIndex("_id");
                    int titleID = cursor.getColumnIndex("title");
                    int imageID = cursor.getColumnIndex("image_path");
                    int songCountID = cursor.getColumnIndex("songs_count");
                    int orderID = cursor.getColumnIndex("p_order");
                    do {
                        RankedItem rankedItem = new RankedItem(cursor.getInt(selecteID), cursor.getString(titleID), cursor.getString(imageID), cursor.getInt(songCountID), cursor.getInt(orderID));
                        ((SortableListAdapter) this.adapter).add(rankedItem);
                        // The all-music playlist's song count is stored as the media count
                        if (cursor.getInt(selecteID) == PlaylistListLoader.ALL_MUSIC_ID.intValue()) {
                            AppPreferences.setMediaCount(cursor.getInt(songCountID));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } else {
            // With no adapter, the stored media count is reset to 0.
            AppPreferences.setMediaCount(0);
        }
        // Search stays visible when there is at least one row or a search is active, so a search
        // with no hits still shows the field to clear it. The else branch can only pass false,
        // because both true cases are caught here.
        if ((this.adapter != null) && ((((SortableListAdapter) this.adapter).getCount() >= 1) || (((SortableListAdapter) this.adapter).isToggled()))) {
            this.setSearchVisible(true);
        } else {
            this.setSearchVisible((this.adapter != null) && (((SortableListAdapter) this.adapter).isToggled()));
        }
        if (bannerView != null) {
            // With a query tag, the banner shows only when a search is active and returned
            // nothing, and the divider takes the opposite state. Without a tag, the banner is
            // hidden and the divider is shown.
            if (((PlaylistListLoader) loader).getTag() != null) {
                boolean hasItems = false;
                if (this.adapter != null) {
                    hasItems = ((SortableListAdapter) this.adapter).getCount() > 0 || ! ((SortableListAdapter) this.adapter).isToggled();
                }
                this.bannerView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
                if (this.headerDividerView != null) {
                    this.headerDividerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                }
            } else {
                bannerView.setVisibility(View.GONE);
                if (this.headerDividerView != null) {
                    this.headerDividerView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Shows an empty library, not an empty search: the view is visible only when there are no
        // rows and no search is toggled.
        if (emptyView != null) {
            if ((this.adapter != null) && (((SortableListAdapter) this.adapter).getCount() == 0) && (!((SortableListAdapter) this.adapter).isToggled())) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        }
        // Runs before the latch, so true is passed on the first load only.
        this.updateFooter(!hasLoadedOnce);
        this.hasLoadedOnce = true;
        if (this.adapter != null) {
            ((SortableListAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void applySearch(CharSequence query) {
        this.searchPlaylists(query.toString(), false);
    }

    /**
     * Restarts the loader with the trimmed query unless that query equals the current loader's
     * tag. For example, typing "rock " after "rock" trims to "rock", matches the tag and does not
     * reload. force skips that check, and a null query always restarts.
     */
    protected void searchPlaylists(String query, boolean force) {
        if (query != null) {
            query = query.trim();
        }
        if ((this.loader == null) || (query == null) || (force) || (!query.equals(this.loader.getTag()))) {
            Bundle bundle = new Bundle();
            bundle.putString("com.shellanoo.mm.EXTRA_QUERY", query);
            this.getActivity().getLoaderManager().restartLoader(loaderId, bundle, this);
        }
    }

    @Override
    protected void updateFooter(boolean importPending) {
        updateSearchVisibility();
    }

    @Override
    protected int getTotalSongsStringResId() {
        return R.string.playlists_total_playlists_cell;
    }

    @Override
    protected ListView getListView() {
        return this.listView;
    }

    /**
     * Reads the query from the loader tag rather than from the field, so it returns the last query
     * a loader was built with, and null before any loader exists.
     */
    @Override
    protected String getSearchText() {
        String returnValue;
        if (this.loader != null) {
            returnValue = (String) this.loader.getTag();
        } else returnValue = null;
        return returnValue;
    }

    @Override
    protected int getSearchHintResId() {
        return R.string.playlists_search_bar;
    }

    @Override
    protected boolean isFastScrollSuppressed() {
        return true;
    }

    /**
     * Adds the add-playlist row first and then the divider as list headers; these are the headers
     * onPlaylistClicked subtracts. The TAG_ADD_PLAYLIST row gets its own click and long-click
     * listener objects, each holding this fragment.
     */
    protected void addHeaderViews() {
        addPlaylistHeader = View.inflate(getActivity(), R.layout.header_add_playlist, null);
        this.addPlaylistHeader.setOnClickListener(new OpenSearchClickListener(this));
        this.addPlaylistHeader.setOnLongClickListener(new ConsumeLongClickListener(this));
        headerDividerView = View.inflate(getActivity(), R.layout.header_divider, null);
        this.addPlaylistHeader.setTag("TAG_ADD_PLAYLIST");
        this.listView.addHeaderView(this.addPlaylistHeader);
        this.listView.addHeaderView(this.headerDividerView);
    }

    /**
     * Returns false when this fragment is not the user-visible one. The chosen item is matched by
     * its title against the delete string; any other item, cancel included, just returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(!this.getUserVisibleHint()) return false;
        if (item.getTitle().equals(this.getString(R.string.button_delete_button))) {
            if (this.selectedPlaylistId != null) {
                Analytics.getInstance().trackEvent("Playlist", "Delete");
                Analytics.getInstance().logFacebookSimpleEvent("DeletePlaylist");
                this.getActivity().startService(new Intent(this.getActivity(), DBIntentService.class).setAction("com.shellanoo.mm.ACTION_DELETE_PLAYLIST").putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", this.selectedPlaylistId));
                this.selectedPlaylistId = null;
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.arguments = this.getArguments();
        BusProvider.getBus().register(this);
        Analytics.getInstance().trackScreen("Playlist - Main");
    }

    /**
     * Items are added by string resource, and onContextItemSelected compares titles, so delete and
     * cancel must stay distinct strings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(R.string.button_delete_button);
        menu.add(R.string.button_cancel_button);
    }

    /**
     * Null args mean no query. The new loader is built for the query, the adapter switches into
     * search mode when the query is non-blank and is emptied, and the raw query is stored as the
     * tag that searchPlaylists and getSearchText compare against.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String queryString;
        if (args == null) {
            queryString = null;
        } else {
            queryString = args.getString("com.shellanoo.mm.EXTRA_QUERY");
        }
        boolean hasSearch = StringUtils.isNotBlank(queryString);
        this.loader = new PlaylistListLoader(this.getActivity(), MmDatabaseHelper.getInstance(), queryString);
        if (this.adapter != null) {
            ((SortableListAdapter) this.adapter).onToggle(hasSearch);
            ((SortableListAdapter) this.adapter).clear();
        }
        this.loader.setTag(queryString);
        return this.loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        this.listView = (DynamicListView) this.rootView.findViewById(R.id.list);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        this.onPlaylistClicked(adapter, view, position, id);
    }

    /**
     * Looks up the item at the given position in the adapter. Items with id -1 or the
     * recently-played id get no menu, and the click is not consumed. For any other item, the
     * context menu is registered on the root view only long enough to show it, then unregistered.
     */
    @Override
    public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
        boolean shouldConsume = false;
        RankedItem itemAtPosition = (RankedItem) ((SortableListAdapter) this.adapter).getComparable(position);
        if (itemAtPosition != null) {
            int itemId = itemAtPosition.getId();

            if ((itemId != -1) && (!PlaylistListLoader.RECENTLY_PLAYED_ID.equals(itemId))) {
                this.selectedPlaylistId = itemId;
                this.registerForContextMenu(this.rootView);
                this.rootView.showContextMenu();
                this.unregisterForContextMenu(this.rootView);
                shouldConsume = true;
            }

        }
        return shouldConsume;
    }

    /**
     * Forced, because the query is unchanged and only the data behind it is stale.
     */
    @Subscribe
    public void onLibraryDataInvalidated(LibraryDataInvalidatedEvent event) {
        this.searchPlaylists(this.getSearchText(), true);
    }

    /**
     * Clears a non-blank search field. When the input method is accepting text, a
     * PlaylistsTabChangedRunnable is posted 100 ms later on a new Handler.
     */
    @Subscribe
    public void onLibraryTabChanged(CreateFlowEvent event) {
        if (this.searchField != null) {
            if (StringUtils.isNotBlank(this.searchField.getText())) this.searchField.setText("");
        }
        if (((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isAcceptingText()) {
            new Handler().postDelayed(new PlaylistsTabChangedRunnable(this), 100);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.populateFromCursor(loader, (Cursor) data);
    }

    /**
     * Empties the adapter so it no longer shows rows from the cursor being released.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (this.adapter != null) {
            ((SortableListAdapter) this.adapter).clear();
            ((SortableListAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    /**
     * Same forced reload with the current query as onLibraryDataInvalidated.
     */
    @Subscribe
    public void onMediaDeleted(MediaDeletedEvent event) {
        this.searchPlaylists(this.getSearchText(), true);
    }

    /**
     * Finishes any open multi-select action mode before the fragment pauses.
     */
    @Override
    public void onPause() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        super.onPause();
    }

    @Subscribe
    public void onPlaylistCreated(PlaylistCreatedEvent event) {
        this.searchPlaylists(this.getSearchText(), true);
    }

    /**
     * Sets the empty view's top padding to exactly headerOffset and sends
     * ACTION_REQUEST_AUDIO_STATE to MusicAudioServiceForground. The loader is initialized here
     * only when the list has no rows but the MEDIAS_COUNT preference is above zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((headerOffset != 0) && (emptyView != null)) {
            emptyView.setPadding(0, headerOffset, 0, 0);
        }
        this.getActivity().startService(new Intent(this.getActivity(), MusicAudioServiceForground.class).setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));
        if (((this.adapter != null) && (((SortableListAdapter) this.adapter).getCount() == 0)) || (this.adapter == null)) {
            if (AppPreferences.getIntPref("MEDIAS_COUNT", 0) > 0) {
                this.getActivity().getLoaderManager().initLoader(loaderId, null, this);
            }
        }
        if (this.searchField != null) {
            this.searchField.clearFocus();
            // Focus is cleared first, then the keyboard is hidden after 300 ms.
            hideKeyboardDelayed(300, this.searchField);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        if (searchField != null) {
            searchField.clearFocus();
        }
        super.onStop();
    }

    /**
     * Headers are added before setAdapter, which older ListView versions require. The adapter
     * exists before initLoader, so loader callbacks that fill it find it in place.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.bannerView = view.findViewById(R.id.banner);
        this.emptyView = view.findViewById(R.id.empty);
        TextView testTextView = (TextView) this.emptyView.findViewById(R.id.empty_sub_title);
        String testText = testTextView.getText().toString();
        int testIndex = testText.indexOf("~");
        // Replace the "~" placeholder with the search icon
        SpannableString testSpan = new SpannableString(testText + " ");
        // The image span covers the single character at testIndex.
        testSpan.setSpan(new ImageSpan(this.getActivity(), R.drawable.search_no_content), testIndex, testIndex + 1, 0);
        testTextView.setText(testSpan);
        this.addHeaderViews();
        this.updateFooter(false);
        this.adapter = new PlaylistsAdapter(this, this.getActivity());
        // PlaylistsAdapter is wrapped first by a swipe-to-dismiss adapter with undo, whose
        // PlaylistDismissCallback receives the inner adapter, and then by a swing-in animation
        // adapter. The list gets only the outermost wrapper.
        com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter swipeAnimAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter((BaseAdapter) this.adapter, this.getActivity(), new PlaylistDismissCallback(this, (SortableListAdapter) this.adapter));
        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter swingAnimAdapter = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(swipeAnimAdapter);
        swingAnimAdapter.setAbsListView(this.listView);
        // Row animations start after a 300 ms initial delay.
        swingAnimAdapter.getViewAnimator().setInitialDelayMillis(300);
        this.listView.setAdapter(swingAnimAdapter);
        this.listView.setOnScrollListener(new PlaylistsScrollListener(this));
        this.listView.setOnItemClickListener(this);
        // If a loader with this id already exists, initLoader reuses it without calling
        // onCreateLoader, so this.loader may still hold an earlier query.
        this.getActivity().getLoaderManager().initLoader(loaderId, null, this);
        // A non-blank tag means a search was active. Its text is put back into the field, and the
        // banner and divider follow the same rule as in populateFromCursor.
        if ((this.loader != null) && (StringUtils.isNotBlank((String) this.loader.getTag()))) {
            this.searchField.setText(this.loader.getTag().toString());
            boolean hasItems = ((SortableListAdapter) this.adapter).getCount() > 0 || ! ((SortableListAdapter) this.adapter).isToggled();
            this.bannerView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            this.headerDividerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        } else {
            this.bannerView.setVisibility(View.GONE);
            this.headerDividerView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            if ((((SortableListAdapter) this.adapter).getCount() == 0) && (!((SortableListAdapter) this.adapter).isToggled())) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        }
        // In modal multiple-choice mode, a long press starts a selection action mode that
        // PlaylistsMultiChoiceListener handles.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(new PlaylistsMultiChoiceListener(this));
    }

}
