/*
 * Shows one explore category whose songs come from a network request, not a cursor loader, so the
 * loader hooks return null or 0 and the adapter factory returns null. initViews sets the title and
 * shows the progress bar. setupList reads the category id and enqueues the request with this
 * activity's response and error listeners. A tap stores a song list in the application object and
 * opens a create screen in the picker flow, or an explore song screen otherwise.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.brimevan.android.MMApplication;
import com.brimevan.android.adapters.CursorSongAdapter;
import com.brimevan.android.adapters.ExploreListAdapter;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.models.Media;
import com.brimevan.android.request.CategoryRequest;
import com.shellanoo.mm.R;

import java.util.ArrayList;

public class CategoryActivity extends BasePlaylistActivity {

	/**
	 * This field is not set by createAdapter. onItemClick reads the full media list from it, and
	 * updateItem marks the playing song in it.
	 */
	ExploreListAdapter songAdapter;

    /**
     * Stays null until setupList reads the intent. It forms part of the playlist tag, so "42"
     * gives "CategoryActivity_42".
     */
    private String categoryId = null;
	ProgressBar progressBar;

	@Override
	protected void initViews() {
		super.initViews();

		Intent recIntent = getIntent();
		titleBar.setTitle(recIntent.getStringExtra("com.shellanoo.mm.EXTRA_TITLE"));

		// Screens reached from the picker show a back arrow on the left of the title bar.
		if (extras.getBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", false)) {
			titleBar.setLeftImageResource(R.drawable.mm_back);
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		Analytics.getInstance().trackScreen("Send - Explore - Category");
	}

	@Override
	protected CursorSongAdapter createAdapter() {
		return null;
	}

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected String getPlaylistTag() {
        return String.format("%s_%s", CategoryActivity.class.getSimpleName(), categoryId);
    }

    @Override
    protected void libraryDataInvalidated(LibraryDataInvalidatedEvent event) {

    }
	
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }
	
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The media is read from the row view's tag, not from the adapter position. Rows without
        // that tag do nothing.
        Media sample = (Media)view.getTag(R.id.TAG_MEDIA);
        if (sample != null) {
        	Analytics.getInstance().trackEventWithLabel("Send Message", "Explore", "Category");
        	
            // set songList for song page to swipe
            ArrayList<Media> allSong = songAdapter.getAllMedia();

    		// In the picker flow, the song list holds only the tapped song, at index 0. Otherwise
    		// the whole category list is stored, with the tapped position as the index.
    		if (extras.getBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", false)) {
    			ArrayList<Media> singleSong = new ArrayList<Media>();
    			singleSong.add(sample);
    			
    			app.setSongList(singleSong, -1);

    			Intent newIntent = new Intent(CategoryActivity.this,
    					SongActivityCreate.class)
    					.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", getPlaylistTag())
    					.putExtra(
                "com.shellanoo.mm.EXTRA_REPLY_BUNDLE",
                extras
                        .getBundle(
                                "com.shellanoo.mm.EXTRA_REPLY_BUNDLE"))
    					.putExtra(
    							"com.shellanoo.mm.EXTRA_SONG_CONTEXT",
    							getIntent().getStringExtra(
    									"com.shellanoo.mm.EXTRA_SONG_CONTEXT"))
    					.putExtra("com.shellanoo.mm.EXTRA_INDEX", 0);

    			// putExtras copies every received extra after the ones set above, so any key
    			// present in both replaces the value chosen here.
    			if (extras != null) {
    				newIntent.putExtras(extras);
    			}

    			startActivity(newIntent);
    		} else {
    			app.setSongList(allSong, -1);

    			Intent intent = new Intent(CategoryActivity.this, SongActivityExplore.class)
    			.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", getPlaylistTag())
    			.putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", extras
                        .getBundle("com.shellanoo.mm.EXTRA_REPLY_BUNDLE"))
    			.putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", getIntent()
                        .getStringExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT"))
    			.putExtra("com.shellanoo.mm.EXTRA_INDEX", position);
    			startActivity(intent);
    		}

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void updateItem(String mediaId, boolean playing) {
        // The list is redrawn only when setPlaying reports that something changed.
        if (songAdapter != null && songAdapter.setPlaying(mediaId, playing))
        	songAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupList() {
        Intent recIntent = getIntent();
        categoryId = recIntent.getStringExtra("com.shellanoo.mm.EXTRA_CATEGORY_ID");

        // The response and error listeners each get this activity.
        MMApplication.getRequestQueue().add(CategoryRequest.getCategory(categoryId,
                new CategoryResponseListener(this), new CategoryErrorListener(this)));
    }
}
