/*
 * Base for list screens that show a playlist's songs from a cursor loader. onCreate reads the
 * reply extras, binds the title bar and list, lets the subclass prepare its data, builds the
 * adapter, and starts the loader named by the subclass. It also registers an audio event
 * subscriber for the activity's lifetime. Loader results are swapped into the adapter, and a
 * tapped song opens the library song screen with the adapter's full list. Each resume asks the
 * audio service for the current state.
 */
package com.brimevan.android.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CursorLoaderWithTag;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.LinearLayoutRootView;
import com.shellanoo.mm.R;

import java.util.ArrayList;

public abstract class BasePlaylistActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    protected Bundle extras;
    protected ListView listView;
    protected CursorSongAdapter adapter;
    /**
     * Last loader delivered through onCursorLoaded; null until the first load finishes.
     */
    protected CursorLoaderWithTag loader;
    protected ABView titleBar;
    protected LinearLayoutRootView rootView;
    /**
     * The same instance must be passed to unregister in onDestroy as was registered in onCreate.
     */
    protected Object playlistListener;
    /**
     * True between onResume and onPause.
     */
    protected boolean resumed;

    protected void initViews() {
        rootView = (LinearLayoutRootView) findViewById(R.id.root_view);
        titleBar = (ABView) findViewById(R.id.ab_view);
        listView = (ListView) findViewById(R.id.list);

        titleBar.setTitle(getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"));
        titleBar.setTitleMargin(0);
    }

    /**
     * Hook for subclasses to change the song-screen intent just before it starts; it does nothing
     * by default.
     */
    protected void onBeforeSongOpen(Intent i) {

    }

    public void onCursorLoaded(Loader loader, Cursor data) {
        this.loader = (CursorLoaderWithTag) loader;
        // If no adapter exists yet, the cursor is not shown, but the loader is still recorded.
        if (adapter != null)
            adapter.swapCursor(data);
    }

    protected void updateItem(String fileName, boolean playing) {
        if (adapter == null)
            return;
        // The list is redrawn only when the adapter reports that it found the file name.
        boolean found = adapter.setPlaying(fileName, playing);
        if (found)
            adapter.notifyDataSetChanged();
    }

    protected void setEditMode(boolean inEditMode) {
        titleBar.setEqualizerVisible(inEditMode, true);
        titleBar.getIvRight().setVisibility(inEditMode ? View.GONE : View.VISIBLE);
    }

    protected void onInitData() {

    }

    protected void setupList() {
        // The adapter is created before initLoader, because a loader that already holds data can
        // report it straight into onCursorLoaded.
        adapter = createAdapter();

        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
        getLoaderManager().initLoader(getLoaderId(), getLoaderArgs(), this);
    }

    /**
     * Passes no arguments to the loader by default.
     */
    protected Bundle getLoaderArgs() {
        return null;
    }

    protected abstract int getLoaderId();

    protected abstract CursorSongAdapter createAdapter();

    protected abstract void libraryDataInvalidated(LibraryDataInvalidatedEvent e);

    protected abstract String getPlaylistTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        // Null when the launching intent carries no reply bundle.
        extras = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");
        initViews();

        // onInitData runs before setupList, so subclass data is ready when createAdapter,
        // getLoaderId and getLoaderArgs are called.
        onInitData();
        setupList();

        playlistListener = new AudioEventSubscriber(this);
        BusProvider.getBus().register(playlistListener);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(playlistListener);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media song = (Media) view.getTag(R.id.TAG_MEDIA);
        if (song != null) {
            ArrayList<Media> songs = adapter.getAllMedia();
            String playListTag = getPlaylistTag();
            int newPlayIndex = 0;
            // Matches by Media id, and the first match wins. If no id matches, playback opens at
            // index 0.
            for (int i = 0; i < songs.size(); ++i) {
                Media amp3 = songs.get(i);
                if (song.getId().equals(amp3.getId())) {
                    newPlayIndex = i;
                    break;
                }
            }
            app.setSongList(songs, -1);
            // The song context is forwarded from this activity's own intent, and the list tag
            // comes from the subclass.
            Intent songActivity = new Intent(this, SongActivityLibrary.class).
                    putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", playListTag).
                    putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", getIntent().getStringExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT")).
                    putExtra("com.shellanoo.mm.EXTRA_INDEX", newPlayIndex);
            // Runs after the standard extras are set, so an override can add to them or replace
            // them.
            onBeforeSongOpen(songActivity);
            startActivity(songActivity);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null)
            adapter.swapCursor(null);
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Marks the root view to initialise again; onResume triggers this through initDelayed.
        if (rootView != null)
            rootView.setShouldInit(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rootView != null)
            rootView.initDelayed();
        resumed = true;
        // Each resume sends the request-audio-state action to the foreground audio service.
        startService(new Intent(this, MusicAudioServiceForground.class)
                .setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));
    }

}
