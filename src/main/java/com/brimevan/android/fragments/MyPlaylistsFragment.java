/*
 * Shows the user's playlists and opens a song picker when a playlist row is tapped, with no
 * selection mode. onCreate marks the list as loaded, records a screen view and reads the
 * create-flow flag. Tapping a row builds a Playlist from the adapter item and starts either the
 * all-music picker or the playlist picker, passing that flag on. onResume re-runs the search with
 * the current text. Context menus, long clicks and choice mode are switched off, and a page-change
 * event clears and unfocuses the search field.
 */
package com.brimevan.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimevan.android.activities.AllMusicPickerActivity;
import com.brimevan.android.activities.PlaylistPickerActivity;
import com.brimevan.android.data.PageChangedEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.models.RankedItem;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public class MyPlaylistsFragment extends PlaylistsFragment {

    /**
     * Copied from the .CREATE_FLOW argument in onCreate and forwarded unchanged in every picker
     * intent this fragment starts.
     */
    private boolean createFlow;

    @Override
    protected void addHeaderViews() {
        // Only the divider is inflated and stored in the inherited field; no other header views
        // are created here.
        headerDividerView = View.inflate(
                getActivity(), R.layout.header_divider, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaded = true;
        final Analytics analytics = Analytics.getInstance();
        analytics.trackScreen("Send - My - Playlists");
        // Missing arguments fall back to an empty Bundle, so the flag defaults to false instead of
        // failing on null.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        createFlow = args.getBoolean(".CREATE_FLOW", false);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Whatever menu the superclass builds is cleared at once, so a long press shows no context
        // menu items.
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Rows tagged as the add-playlist row or the search row are ignored; only ordinary
        // playlist rows open a picker.
        if (!"TAG_ADD_PLAYLIST".equals(v.getTag())
                && !"TAG_SEARCH".equals(v.getTag())) {
            // ListView positions count header rows, so the header count is subtracted to index the
            // adapter. For example, with two headers, list position 3 is adapter item 1. Positions
            // at or past the adapter count, such as footers, are skipped.
            final int adapterPosition = position - listView.getHeaderViewsCount();
            if (adapterPosition < ((SortableListAdapter) adapter).getCount()) {
                // The picker receives a fresh Playlist that carries only the item's id and title.
                final Playlist p = new Playlist();
                RankedItem i = (RankedItem) ((SortableListAdapter) adapter)
                        .getComparable(adapterPosition);
                p.setId(i.getId());
                p.setName(i.getTitle());
                final Intent pickerIntent;
                // The all-music entry goes to its own picker. It neither sets the application's
                // current playlist nor sends the FromSearch extra.
                if (PlaylistListLoader.ALL_MUSIC_ID.equals(p.getId())) {
                    pickerIntent = new Intent(
                            getActivity(), AllMusicPickerActivity.class)
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_SONG_CONTEXT",
                                    "Playlist")
                            .putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", arguments)
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_PLAYLIST", p)
                            .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID",
                                    p.getId())
                            .putExtra(".CREATE_FLOW",
                                    createFlow)
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_TITLE", p.getName());
                } else {
                    // The picker shows the application's current playlist.
                    application.setCurrentPlaylist(p);
                    // FromSearch is true only when the search field holds non-blank text at the
                    // moment of the tap.
                    pickerIntent = new Intent(
                            getActivity(), PlaylistPickerActivity.class)
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_SONG_CONTEXT",
                                    "Playlist")
                            .putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", arguments)
                            .putExtra("FromSearch",
                                    StringUtils.isNotBlank(searchField.getText()))
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_PLAYLIST", p)
                            .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID",
                                    p.getId())
                            .putExtra(".CREATE_FLOW",
                                    createFlow)
                            .putExtra(
                                    "com.shellanoo.mm.EXTRA_TITLE", p.getName());
                }
                startActivity(pickerIntent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        //do nothing, just stopping propagation
        return true;
    }

    /**
     * Runs when the event bus posts a page change. It empties the query, hides the soft keyboard
     * tied to the search field's window and drops the field's focus, so the search resets whenever
     * the page changes.
     */
    @com.squareup.otto.Subscribe
    public void onPageChangedEvent(PageChangedEvent res) {
        searchField.setText("");
        ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchField.getWindowToken(), 0);
        searchField.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the search with the field's current text each time the fragment returns to the
        // foreground, so the list is refreshed against that query.
        searchPlaylists(getSearchText(), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Choice mode is turned off after the base view setup, so tapping rows here never checks
        // them or starts multi-selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }
}
