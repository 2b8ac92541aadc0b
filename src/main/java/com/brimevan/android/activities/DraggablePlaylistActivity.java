/*
 * Shows the songs of the app's current playlist in a list whose rows can be swiped away with undo,
 * selected in a multi-choice action mode, or tapped to play. onCreate builds an adapter chain
 * (songs, swipe-undo, swing-in animation) and starts a loader. onCreateLoader picks one of three
 * SQL queries by playlist id, and onCursorLoaded turns each cursor row into a MediaPosition in the
 * songs adapter. Bus events restart the loader to keep the list current, and removals go out as
 * intents to the database service and the playback service. initArguments must set playlist before
 * any loader or tag method runs.
 */
package com.brimevan.android.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaCoverChangedEvent;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CursorLoaderWithTag;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.MediaPosition;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ABView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.shellanoo.mm.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DraggablePlaylistActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    protected ABView abView;
    protected ViewGroup rootView;
    protected DynamicListView listView;
    protected FrameLayout sendButton;
    protected PlaylistSongsAdapter songsAdapter;
    protected CursorLoaderWithTag loader;
    protected Playlist playlist;
    /**
     * A second subscriber object, registered on the bus in onCreate next to the activity itself
     * and unregistered in onDestroy.
     */
    protected Object busSubscriber;
    /**
     * True between onResume and onPause.
     */
    protected boolean resumed;
    protected Bundle replyBundle;
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter dragAdapter;
    private com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter animationAdapter;
    ActionMode actionMode;
    boolean dragging = false;
    int selectionCount = 0;

    protected boolean fromMessages = false;
    protected boolean sendEnabled = false;
    boolean inActionMode = false;
    int visibleRowCounter = 0;

    /**
     * Starts the song screen at the tapped song. The index is found by matching media ids against
     * the adapter's song list, and it stays 0 if no id matches, so playback then starts at the
     * first song. A row whose MediaPosition has no media does nothing.
     */
    void onSongSelected(View view, int position) {
        Media media = ((MediaPosition) songsAdapter.getComparable(position)).getMedia();
        if (media != null) {
            ArrayList<Media> songList = songsAdapter.getSongList();

            String tag = getTagString();
            int index = 0;
            for (int i = 0; i < songList.size(); i++) {
                if (media.getId().equals(songList.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            // The list is handed to the application before the song screen starts, so the index
            // sent below refers to this same list.
            app.setSongList(songList, getPlaylistId(playlist));

            Intent intent = new Intent(this, SongActivityLibrary.class)
                    .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", tag)
                    .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", getIntent().getStringExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT"))
                    .putExtra("com.shellanoo.mm.EXTRA_FROM_MESSAGES", fromMessages)
                    .putExtra("com.shellanoo.mm.EXTRA_INDEX", index);
            putPlaylistExtras(intent);
            startActivity(intent);
        }
    }

    /**
     * Each selected position is read back from the list view, and positions whose item is null are
     * skipped. For every other item, two service intents go out: one removes the row from the
     * playlist in the database, the other asks the playback service to remove that media id.
     */
    void removeSelectedFromPlaylist(ArrayList<Integer> selectedPositions) {
        MediaPosition item;
        Media media;

        for (int i = 0; i < selectedPositions.size(); i++) {
            item = (MediaPosition) listView.getItemAtPosition(selectedPositions.get(i));
            if (item != null) {
                media = item.getMedia();
                startService(new Intent(this, DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_REMOVE_FROM_PLAYLIST")
                        .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId())
                        .putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", media.getId())
                        .putExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME", media.getTitle())
                        .putExtra("com.shellanoo.mm.EXTRA_TITLE", media.getAlbum())
                        .putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", media.getFileName())
                        .putExtra("com.shellanoo.mm.EXTRA_LOCATION", "playlist"));

                startService(new Intent(this, MusicAudioServiceForground.class)
                        .setAction("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID")
                        .putExtra("com.shellanoo.mm.EXTRA_ID", media.getId()));
            }
        }
    }

    /**
     * This must run before initArguments, which writes the title through abView. The intent's
     * title is shown first and may be replaced by the playlist name.
     */
    private void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.root_view);
        abView = (ABView) findViewById(R.id.ab_view);
        sendButton = (FrameLayout) findViewById(R.id.btn_send_playlist);
        listView = (DynamicListView) findViewById(R.id.list);
        abView.setTitle(getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"));
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new PlaylistSendClickListener(this));
    }

    /**
     * restartLoader drops the running loader and builds a new one from fresh getLoaderArgs, so the
     * current playlist id is queried again. Both bus subscriptions call this.
     */
    final void reloadPlaylist() {
        Log.e("drag","restartLoader ");
        getLoaderManager().restartLoader(getLoaderId(), getLoaderArgs(), this);
    }

    /**
     * Reads the playlist from the application. A blank name keeps the title that bindViews set
     * from the intent.
     */
    protected void initArguments() {
        playlist = app.getCurrentPlaylist();
        Log.e("morgan", "initArguments " + playlist.getName());
        if (playlist != null) {
            String name = playlist.getName();
            if (StringUtils.isNotBlank(name)) {
                abView.setTitle(name);
            }
        }
        abView.setTitleMargin(0);
    }

    /**
     * onSongSelected uses this, so the song screen receives the same playlist id and name that
     * this screen shows.
     */
    protected void putPlaylistExtras(Intent intent) {
        intent.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId());
        intent.putExtra("com.shellanoo.mm.EXTRA_FORCE_TITLE", playlist.getName());
    }

    /**
     * The adapter is rebuilt from the cursor on every load.
     */
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        // Kept so the field refers to the loader that delivered this cursor.
        this.loader = (CursorLoaderWithTag) loader;
        Log.e("drag","onLoadFinished ");
        if (songsAdapter != null) {
            songsAdapter.clear();

            // Column positions 1 to 9 below follow the SELECT order that all three queries in
            // onCreateLoader share: media id, artist, title, image path, media path, duration,
            // video id, video type, selected image path. Only sort and username are looked up by
            // name.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                Log.e("drag","onLoadFinished 222222");
                Long mediaId;
                Long duration;
                int columnSort = cursor.getColumnIndex("sort");
                String artistName;
                String artistThumb;
                String fileName;
                String title;
                String thumbPath;
                String fileSource;
                String fileType;
                // Computed once per load. Each media's caption becomes the id formatted from this
                // tag and its media id.
                String tag = getTagString();
                String username;
                do {
                    mediaId = cursor.getLong(1);
                    artistName = cursor.getString(2);
                    title = cursor.getString(3);
                    thumbPath = cursor.getString(4);
                    fileName = cursor.getString(5);
                    duration = cursor.getLong(6);
                    fileSource = cursor.getString(7);
                    fileType = cursor.getString(8);
                    artistThumb = cursor.getString(9);
                    username = cursor.getString(cursor.getColumnIndex("username"));
                    String id = MusicAudioServiceForground.formatMediaId(tag, mediaId);
                    // The third argument is null. The image path goes in as the thumbnail and the
                    // media path as the file name.
                    Media media = new Media(mediaId, artistName, null, title, fileName, thumbPath, duration, fileSource, fileType, artistThumb, username);
                    media.caption = id;
                    songsAdapter.add(new MediaPosition(media, cursor.getInt(columnSort)));
                } while (cursor.moveToNext());
            }
        }

        // The recently played and most played lists close the screen when a load comes back empty.
        if (PlaylistListLoader.RECENTLY_PLAYED_ID.equals(playlist.getId()) || PlaylistListLoader.MOST_PLAYED_ID.equals(playlist.getId())) {
            if (songsAdapter.isEmpty()) finish();
        }

        // The send button needs sending enabled, a positive playlist id and at least one song;
        // otherwise it is removed from layout.
        if (sendEnabled && (playlist.getId() > 0) && !songsAdapter.isEmpty()) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * The list is redrawn only when the adapter reports that a row's playing state changed.
     */
    protected void updatePlayingState(String playingSongId, boolean isPlaying) {
        if (songsAdapter != null && songsAdapter.updatePlayingState(playingSongId, isPlaying)) {
            songsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A single loader id, used by both initLoader and restartLoader.
     */
    protected int getLoaderId() {
        return 0;
    }

    /**
     * onCreateLoader reads the id back from this bundle; getInt there yields 0 if the key is
     * missing.
     */
    protected Bundle getLoaderArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlist.getId());
        return bundle;
    }

    /**
     * The class literal keeps the prefix fixed even in subclasses. A playlist named Rock gives
     * DraggablePlaylistActivity_Rock.
     */
    protected String getTagString() {
        return String.format("%s_%s", DraggablePlaylistActivity.class.getSimpleName(), playlist.getName());
    }

    /**
     * The equalizer and the right icon are always shown opposite to each other.
     */
    protected void setActionsVisible(boolean visible) {
        abView.setEqualizerVisible(visible, true);
        abView.getIvRight().setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @com.squareup.otto.Subscribe
    public void libraryDataInvalidated(LibraryDataInvalidatedEvent event) {
        reloadPlaylist();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // When the intent has no reply bundle, sendEnabled below is true as well.
        replyBundle = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");
        // A picker can send only when its reply bundle carries recipients.
        sendEnabled = replyBundle == null || replyBundle.getSerializable("com.shellanoo.mm.EXTRA_RECIPIENTS") != null;

        // Views are bound first because initArguments writes the title through abView.
        // initArguments must come before the adapter and loader, which read playlist.
        bindViews();
        initArguments();
        bindListeners();
        // Rows are wrapped twice. SimpleSwipeUndoAdapter adds swipe-to-dismiss with undo and hands
        // confirmed deletions to PlaylistItemDeleteCallback. SwingBottomInAnimationAdapter
        // animates rows in after a 300 ms initial delay and needs setAbsListView before the list
        // takes it as adapter.
        songsAdapter = new PlaylistSongsAdapter(this, this, (playlist.getId() > 0));
        dragAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter(
                songsAdapter,
                this,
                new PlaylistItemDeleteCallback(this, songsAdapter));
        animationAdapter = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(dragAdapter);
        animationAdapter.setAbsListView(listView);
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);
        listView.setAdapter(animationAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // initLoader reuses a surviving loader with this id; if there is none, it calls
        // onCreateLoader.
        getLoaderManager().initLoader(getLoaderId(), getLoaderArgs(), this);


        BusProvider.getBus().register(busSubscriber = new PlaylistEventSubscriber(this));

        ViewUtils.addLayoutListener(abView.findViewById(R.id.up_wrapper), new PlaylistLayoutListener(this));

        View emptyView = findViewById(R.id.empty);
        TextView emptySubTitle = (TextView) emptyView.findViewById(R.id.empty_sub_title);
        String emptyText = emptySubTitle.getText().toString();
        // The empty text must contain a tilde, and that one character is covered by the
        // search_no_content image.
        int searchTagIndex = emptyText.indexOf("~");
        SpannableString spannableString = new SpannableString(emptyText + " ");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.search_no_content);
        spannableString.setSpan(imageSpan, searchTagIndex, searchTagIndex + 1, 0);
        emptySubTitle.setText(spannableString);
        listView.setEmptyView(emptyView);

        ViewUtils.addLayoutListener(rootView, new PlaylistEmptyViewLayoutListener(this));

        // EventBus
        BusProvider.getBus().register(this);

        Analytics.getInstance().trackScreen("Playlist - Playlist Page");

        // 3 is ListView.CHOICE_MODE_MULTIPLE_MODAL, so selections run through the action mode that
        // the listener below drives.
        listView.setChoiceMode(3);
        listView.setMultiChoiceModeListener(new PlaylistMultiChoiceListener(this));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The id selects the query. Recently played joins recent_medias to medias, highest recent
        // id first. Most played reads most_played, skipping zero counts and hidden rows, capped at
        // AppConstants.BATCH_SIZE rows. Any other id is bound as the playlist_id parameter. All
        // three return sort as column 10 and username as column 11.
        Integer playlistId = args.getInt("com.shellanoo.mm.EXTRA_PLAYLIST_ID");
        String query;
        String selectionArgs[] = null;

        if (PlaylistListLoader.RECENTLY_PLAYED_ID.equals(playlistId)) {
            query = "SELECT        m.rowid AS _id, rm.media_id AS media_id, m.artist, m.title, m.image_path, m.media_path, m.duration, m.video_id, m.video_type, m.selected_image_path, 1 as sort, m.username  " +
                    " FROM        recent_medias rm   " +
                    " INNER JOIN       medias m   " +
                    " ON        rm.media_id = m.media_id ORDER BY rm.id DESC";
        } else if (PlaylistListLoader.MOST_PLAYED_ID.equals(playlistId)) {
            query = "SELECT        rowid AS _id, media_id, artist, title, image_path, media_path, duration, video_id, video_type, selected_image_path, 1 as sort, username  " +
                    " FROM       most_played   " +
                    " WHERE view_count > 0 AND hidden_in_most_played != 1  " +
                    " ORDER BY view_count DESC, last_played DESC   " +
                    " LIMIT " + AppConstants.BATCH_SIZE;
        } else {
            // For playlist rows, a null sort falls back to the row id, while the rows themselves
            // come back in row id order.
            query = "SELECT playlist_medias.rowid AS _id, playlist_medias.media_id, medias.artist, medias.title, medias.image_path, " +
                    "medias.media_path, medias.duration, medias.video_id, medias.video_type, medias.selected_image_path, " +
                    "IFNULL(playlist_medias.sort, playlist_medias.rowid) as sort, medias.username " +
                    " FROM playlist_medias INNER JOIN medias ON   " +
                    " playlist_medias.media_id = medias.media_id WHERE   " +
                    " playlist_id=? ORDER BY   " +
                    " playlist_medias.rowid";
            selectionArgs = new String[]{String.valueOf(playlistId)};
        }
        loader = new CursorLoaderWithTag(this, MmDatabaseHelper.getInstance(), query, selectionArgs);
        return loader;
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone here.
        BusProvider.getBus().unregister(busSubscriber);
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, final int position, long id) {
        onSongSelected(view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, final View view, final int position, final long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor arrives as Object because the callbacks are declared without a type
        // parameter.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @com.squareup.otto.Subscribe
    public void onMediaCoverChanged(MediaCoverChangedEvent event) {
        // A cover change reloads the whole playlist, so rows pick up new image paths.
        reloadPlaylist();
    }

    @Override
    protected void onPause() {
        resumed = false;

        // An open selection mode is closed when the screen leaves the foreground.
        if (actionMode != null) {
            actionMode.finish();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Each resume asks the playback service to report its audio state.
        startService(new Intent(this, MusicAudioServiceForground.class).setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));
    }
}
