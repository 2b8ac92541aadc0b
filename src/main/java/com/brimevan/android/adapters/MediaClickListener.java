/*
 * Forwards a click to the adapter's callback with the bound Media. The callback is read at click
 * time, and when none is set the click does nothing.
 */
package com.brimevan.android.adapters;

import android.view.View;

import com.brimevan.android.models.Media;

class MediaClickListener implements View.OnClickListener {

	final Media media;
	final ExploreListAdapter adapter;
	
	MediaClickListener(ExploreListAdapter adapter, Media media) {
		this.adapter = adapter;
		this.media = media;
	}

	@Override
	public void onClick(View v) {
		if (adapter.callback != null) {
			adapter.callback.onMediaSelected(media);
		}
	}
}
