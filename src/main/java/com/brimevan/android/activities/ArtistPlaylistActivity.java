/*
 * Shows every song stored for one artist, loaded from the local medias table by a tagged cursor
 * loader, under a header with the artist's cover and song count. The bus events for a renamed
 * artist, a changed cover and a deleted media, plus the parent's library-invalidated hook, all
 * call reloadHeader. reloadHeader restarts the loader with a flag. onCreateLoader turns that flag
 * into the loader's tag, and onCursorLoaded refreshes the count only for a tagged loader, then
 * clears the tag. Each loader creation also starts an artist info task, which is cancelled on
 * loader reset. Bus registration happens in onCreate and is undone in onDestroy.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevan.android.adapters.ArtistSongCursorAdapter;
import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.ArtistChangedEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaCoverChangedEvent;
import com.brimevan.android.data.MediaDeletedEvent;
import com.brimevan.android.libraries.ActivityIds;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.CursorLoaderWithTag;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class ArtistPlaylistActivity extends BasePlaylistActivity {
	
	/**
	 * Inflated in onInitData and added as a list header that cannot be selected. The loaded-cursor
	 * and cover code fill it in.
	 */
	protected View headerView;
	protected String artistName;
	
	/**
	 * Holds only the most recent task started by onCreateLoader, so only that one is cancelled in
	 * onLoaderReset.
	 */
	protected AsyncTask loadTask;

	/**
	 * restartLoader drops the current loader and calls onCreateLoader again with this bundle. The
	 * flag in the bundle is the only thing that makes the new loader carry the header-refresh tag.
	 */
	private void reloadHeader() {
		Bundle bundle = getLoaderArgs();
		bundle.putBoolean("com.shellanoo.mm.EXTRA_SHOULD_REFRESH_HEADER", true);
		getLoaderManager().restartLoader(getLoaderId(), bundle, this);
    }
	
	@Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
    	super.onCursorLoaded(loader, cursor);
    	
    	// The header is refreshed only when the callback is for the current, tagged loader. If the
    	// refreshed result has no rows, the artist has no songs left and the screen closes.
    	// Otherwise a count of 1 uses the singular string, and a count of 3 is formatted into the
    	// plural string.
    	if (this.loader == loader	&& "TAG_REFRESH_HEADER".equals(this.loader.getTag())
    			&& headerView != null) {
    		if (adapter.isEmpty()) {
    			finish();
    		} else {
    			int count = adapter.getCount();
    			TextView totalCountTv = (TextView) headerView.findViewById(R.id.tv_secondary);
    			totalCountTv.setText(Html.fromHtml(
	            		count == 1 ?
	            				getString(R.string.total_songs_one_song)
	        		            : getString(R.string.total_songs_multiple_song, count)));
    		}
    	}
    	
    	// The title comes from the stored artist column of the first row, not from artistName.
    	if (adapter != null && !adapter.isEmpty()) {
    		Cursor item = (Cursor) adapter.getItem(0);
            if (item != null)
            	titleBar.setTitle(item.getString(item.getColumnIndex("artist")));
    	}
        
    	// The tag is cleared after every delivery, so a later reload of the same loader doesn't
    	// redo the header step unless reloadHeader sets the flag again.
    	this.loader.setTag(null);
    }

    /**
     * A blank path loads the default cover. Any other path is parsed into a URI. The image is
     * resized to a square of artists_item_image_size on both sides, center-cropped and cut to a
     * circle, with the default cover used on error.
     */
    protected void loadCover(String imagePath) {
        Picasso picasso = Picasso.with(this);
        (StringUtils.isBlank(imagePath) ?
        		picasso.load(R.drawable.default_cover) :
        		picasso.load(MessageUtils.parseUri(imagePath)))
        		.resizeDimen(R.dimen.artists_item_image_size, R.dimen.artists_item_image_size)
        		.centerCrop()
        		.transform(new CircleTransform())
        		.error(R.drawable.default_cover)
        		.into((ImageView) headerView.findViewById(R.id.iv_cover));
    }
	
	@Override
    protected void setEditMode(boolean isEditMode) {
    	super.setEditMode(isEditMode);
    }

	@Override
    protected void onInitData() {
		super.onInitData();
		
		Intent recIntent = getIntent();
		// This name is both the LIKE argument of the query and part of the playlist tag.
		// onArtistNameChanged replaces it.
		artistName = recIntent.getStringExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME");
		
		// header view
        headerView = View.inflate(this, R.layout.header_artist, null);
        
        // Because isSelectable is false, the header gets no item clicks. It still takes list
        // position 0, which shifts the list's positions by one against the adapter's.
        listView.addHeaderView(headerView, null, false);
	}
	
	@Override
	protected CursorSongAdapter createAdapter() {
		return createCursorAdapter();
	}
	
	@Override
    protected int getLoaderId() {
        return ActivityIds.getIdForActivity(ArtistPlaylistActivity.class);
    }
	
	@Override
    protected String getPlaylistTag() {
        // For example, an artist named "Queen" gives "ArtistPlaylistActivity_Queen".
        return String.format("%s_%s", ArtistPlaylistActivity.class.getSimpleName(), artistName);
    }
	
	@Override
    protected Bundle getLoaderArgs() {
		// A fresh bundle on each call keeps the refresh flag set by reloadHeader from carrying
		// over into other loads.
		Bundle args = new Bundle();
        return args;
    }

    protected ArtistSongCursorAdapter createCursorAdapter() {
        return new ArtistPlaylistCursorAdapter(this, this, ArtistPlaylistActivity.class.getSimpleName());
    }

    @Override
    protected void libraryDataInvalidated(LibraryDataInvalidatedEvent event) {
    	reloadHeader();
    }
	
	@Subscribe
    public void onArtistNameChanged(ArtistChangedEvent event) {
		artistName = event.artistName;
		
		// The new name is written back into the activity's intent, so later reads of the extra get
		// the renamed artist. artistName is updated before reloadHeader, so the restarted query
		// uses it.
		Intent recIntent = getIntent();
		recIntent.putExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME", artistName);
		setIntent(recIntent);
		
		reloadHeader();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        View upView = titleBar.findViewById(R.id.up_wrapper);
        ViewUtils.addLayoutListener(upView, new ArtistPlaylistLayoutListener(this));
        
        if (listView != null) {
        	listView.setOnItemLongClickListener(new ArtistPlaylistLongClickListener(this));
        }
        
        // Registration is what lets the @Subscribe methods here receive bus events. It is paired
        // with unregister in onDestroy.
        BusProvider.getBus().register(this);
        
        Analytics.getInstance().trackScreen("Artists - Artist page");
    }
	
	@Override
    public Loader onCreateLoader(int id, Bundle args) {
		// Aliasing media_id as _id gives the cursor the _id column that CursorAdapter requires.
		String selection = "SELECT media_id as _id, artist, title, media_path, image_path, duration, video_id, video_type, selected_image_path, username FROM medias WHERE "
				+ "   artist LIKE ?"
				+ " ORDER BY artist_updated_at";
        String[] selectionArgs = { artistName };
        
        loader = new CursorLoaderWithTag(this,
                MmDatabaseHelper.getInstance(),
                selection,
                selectionArgs);
        
        // Null args, or args without the flag, produce an untagged loader, so onCursorLoaded skips
        // the header update.
        if (args != null && args.getBoolean("com.shellanoo.mm.EXTRA_SHOULD_REFRESH_HEADER"))
        	loader.setTag("TAG_REFRESH_HEADER");
        else
        	loader.setTag(null);

        // A new info task starts on every loader creation, including each reloadHeader.
        loadTask = new ArtistInfoLoadTask(this).execute();
        
        return loader;
    }
	
	@Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }
	
	@Override
    public void onLoadFinished(Loader loader, Object data) {
        // This forwards to onCursorLoaded, where the header and title logic runs.
        onCursorLoaded(loader, (Cursor) data);
    }
	
	@Override
    public void onLoaderReset(Loader loader) {
		super.onLoaderReset(loader);
		
		// kill loadTask
		if (loadTask != null)
			loadTask.cancel(true);
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    }

	@Override
	protected void onResume() {
        super.onResume();
    }
	
	@Subscribe
    public void onMediaCoverChanged(MediaCoverChangedEvent event) {
		reloadHeader();
    }
    
    @Subscribe
    public void onMediaDeleted(MediaDeletedEvent event) {
    	reloadHeader();
    }
}
