/*
 * Backs the draggable playlist list: each row shows a song's album and title, a circular cover
 * image, and an equalizer on the playing song. It keeps each MediaPosition's stored position in
 * step with drag swaps, derives ids from item hash codes, and supplies the undo row for
 * swipe-to-dismiss. getView reads the activity's inActionMode flag and reads and changes its
 * visibleRowCounter, so activity and adapter share that counter. updatePlayingState returns true
 * when a playing flag is supplied and onToggle returns true when the drag flag changes, leaving
 * any redraw to the caller.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.ListItemViews;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.MediaPosition;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PlaylistSongsAdapter extends SortableListAdapter<MediaPosition>
		implements UndoAdapter {
	private final Context context;
	/**
	 * Last playing flag received; getView applies it only to the row whose caption equals
	 * playingSongId.
	 */
	private boolean playing;
	/**
	 * Compared with each row's media caption in getView.
	 */
	private String playingSongId;
	final DraggablePlaylistActivity activity;
	/**
	 * Drag flag flipped by onToggle and reported by isToggled.
	 */
	private boolean dragEnabled = false;

	PlaylistSongsAdapter(DraggablePlaylistActivity activity, Context c,
			boolean sortOnInsert) {
		this.activity = activity;
		context = c;
		// sortOnInsert is a field inherited from SortableListAdapter, set here from the
		// constructor argument.
		this.sortOnInsert = sortOnInsert;
	}

	@Override
	public View getUndoClickView(View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public View getUndoView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given, so a recycled undo row is not inflated again.
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.undo_row, parent, false);
		}

		return v;
	}

	@Override
	public void swapItems(int from, int to) {
		// Example: rows holding position values 3 and 5 trade them to 5 and 3 before the base
		// class swaps the items, so each item carries the value of the slot it moves into.
		int swapVal1 = getComparable(from).getPosition();
		int swapVal2 = getComparable(to).getPosition();
		getComparable(from).setPosition(swapVal2);
		getComparable(to).setPosition(swapVal1);
		super.swapItems(from, to);
	}

	/**
	 * playing is applied only when non-null, and any non-null value makes the return true. The
	 * song id is taken in every case, null included, without affecting the return.
	 */
	public boolean updatePlayingState(String playingSongId, Boolean playing) {
		boolean notifyDataSetChanged = false;
		if (playing != null) {
			this.playing = playing;
			notifyDataSetChanged = true;
		}
		if (!StringUtils.equals(playingSongId, this.playingSongId)) {
			this.playingSongId = playingSongId;
		}
		return notifyDataSetChanged;
	}

	@Override
	public boolean onToggle(boolean dragEnabled) {
		// Returns false and changes nothing when the flag already matches.
		if (this.dragEnabled == dragEnabled)
			return false;

		this.dragEnabled = dragEnabled;
		return true;
	}

	@Override
	public boolean isToggled() {
		return dragEnabled;
	}

	public ArrayList getSongList() {
		// The raw list holds each row's media object in adapter order, not the MediaPosition
		// wrappers.
		ArrayList songs = new ArrayList();
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			MediaPosition mediaPosition = getComparable(i);
			songs.add(mediaPosition.getMedia());
		}

		return songs;
	}


    @Override
    public boolean hasStableIds(){
        return true;
    }


	@Override
	public long getItemId(int position) {
		// hashCode is cast to int and widened to long; stable ids hold only while an item's
		// hashCode stays the same.
		return (long)(int) getComparable(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItemViews views;
		// Inflated rows get a ListItemViews holder in their tag, and recycled rows reuse it
		// instead of looking their views up again.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.view_songs_item, parent, false);

			views = new ListItemViews(v);
			v.setTag(views);
		} else {
			views = (ListItemViews) v.getTag();
		}
		// Reset on every bind so a recycled row does not keep the action-mode background.
		views.rootView.setBackgroundResource(R.drawable.message_bg_activated);

		MediaPosition currentSong = getComparable(position);

		// fill the data into views
		if (currentSong != null && currentSong.getMedia() != null) {
			views.primaryText.setText(currentSong.getMedia().getAlbum());
			views.secondaryText.setText(currentSong.getMedia().getTitle());
		}

		// In action mode every row shows the drag handle and moves the cover right by the drag
		// view width. visibleRowCounter is set back to 0 for the normal-mode branch.
		if (activity.inActionMode
				&& getCount() > 0) {

			activity.visibleRowCounter = 0;
			views.rootView
					.setBackgroundResource(R.drawable.playlist_bg_activated);
			views.dragTouchView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views.coverImage
					.getLayoutParams();
			params.leftMargin = (int) activity.getResources().getDimension(
					R.dimen.playlists_drag_and_drop_view_width);
			views.coverImage.setLayoutParams(params);
		} else {
			// Outside action mode, a row is reset to the normal look only while visibleRowCounter
			// is below the list's last visible position, and the counter grows each time. With
			// last visible position 6, six binds after the counter was zeroed reset their rows,
			// and later binds skip this block.
			if (activity.visibleRowCounter < activity.listView
					.getLastVisiblePosition()) {
				activity.visibleRowCounter++;
				views.rootView.setBackgroundResource(R.drawable.message_bg_activated);
				views.dragTouchView.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views.coverImage
						.getLayoutParams();
				params.leftMargin = 0;
				views.coverImage.setLayoutParams(params);
			}
		}

		// cover image, default profile picture when there is no image id
		if (currentSong != null && currentSong.getMedia() != null
				&& currentSong.getMedia().getAlbumArt() != null) {
			String imageId = currentSong.getMedia().getAlbumArt();
			Picasso picasso = Picasso.with(activity);
			(StringUtils.isBlank(imageId) ? picasso.load(R.drawable.profile_default)
					: picasso.load(MessageUtils.parseUri(imageId)))
					.resizeDimen(R.dimen.songs_item_image_size, R.dimen.songs_item_image_size)
					.centerCrop()
					.transform(new CircleTransform())
					.placeholder(R.drawable.profile_default)
					.into(views.coverImage);
		}

		// update equalizer animation
		if (playingSongId != null && currentSong != null
				&& currentSong.getMedia() != null
				&& playingSongId.equals(currentSong.getMedia().caption)) {
			views.equalizerAnimation.start();
			views.equalizerImage.setVisibility(playing ? View.VISIBLE : View.GONE);
			views.equalizerPausedImage.setVisibility(!playing ? View.VISIBLE : View.GONE);
		} else {
			// A recycled view may have been the playing row, so other rows stop a running
			// animation, hide both images and reset their params to wrap-content with zero
			// margins.
			if (views.equalizerAnimation.isRunning()) {
				views.equalizerAnimation.stop();
			}
			views.equalizerImage.setVisibility(View.GONE);
			views.equalizerPausedImage.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			views.equalizerImage.setLayoutParams(layoutParams);
			views.equalizerPausedImage.setLayoutParams(layoutParams);

		}
		return v;
	}
}
