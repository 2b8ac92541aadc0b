/*
 * Adapts a database cursor of songs to list rows with sticky alphabet headers and fast-scroll
 * sections. Subclasses turn the current cursor row into a Media and into a header id. bindView
 * fills each row from that Media and gives the row whose caption equals the selected key a playing
 * or paused equalizer. swapCursor keeps an AlphabetIndexer on the title column in step with each
 * new cursor, and the SectionIndexer methods read from it. The playing and toggle state is stored
 * here and shows only on rows bound after it changes.
 */
package com.brimevan.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.Confirmable;
import com.brimevan.android.libraries.ListItemViews;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class CursorSongAdapter
		extends SimpleCursorAdapter
		implements SectionIndexer, Confirmable, StickyListHeadersAdapter {

	/**
	 * Built on the first non-null cursor passed to swapCursor. Until then it is null, and the
	 * section methods return 0 or null.
	 */
	private AlphabetIndexer alphabetIndexer;
	/**
	 * Compared with Media.caption in bindView to pick the row that shows the equalizer; null marks
	 * no row.
	 */
	private String selectedKey;
	private boolean playing = false;
    private boolean selected = false;
    private boolean sectionHeadersVisible = true;
	private LayoutInflater inflater;

	public CursorSongAdapter(Context context) {
		// With empty from/to arrays and a null cursor, the base class binds no columns, and
		// bindView fills every view itself.
		this(context, R.layout.view_songs_item, null, new String[] {
		}, new int[] {
		}, 0);
	}

	public CursorSongAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
			int flags) {
		super(context, layout, c, from, to, flags);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Must return a character code, because getHeaderView casts the header id to char for the
	 * title; for example, 65 shows as A.
	 */
	protected abstract long getSectionId(SQLiteCursor cursor);

	@Override
	public View getHeaderView(int i, View view, ViewGroup viewGroup) {
		View rootView;
		if (view == null) {
			rootView = inflater.inflate(R.layout.view_list_section, viewGroup, false);
		} else {
			rootView = view;
		}

		SectionHolder holder = (SectionHolder) rootView.getTag();
		if (holder == null) {
			holder = new SectionHolder(this, rootView);
		}
		char title = (char) getHeaderId(i);

		holder.titleView.setText(String.format("%c", title));

		// When headers are turned off the header stays, with its section hidden.
		holder.rootView.setVisibility(sectionHeadersVisible ? View.VISIBLE : View.GONE);
		return rootView;
	}

	protected abstract Media getMediaFromCursor(Cursor cursor);

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is cached in the view's tag, so a recycled row reuses the children it already
		// looked up.
		ListItemViews holder = (ListItemViews) view.getTag();

		if (holder == null) {
			holder = new ListItemViews(view);
			view.setTag(holder);
		}

		Media media = getMediaFromCursor(cursor);
		String imageUrl = media.getAlbumArt();

		Picasso picasso = Picasso.with(context);
		RequestCreator requestCreator =
				(MessageUtils.isNullOrEmpty(imageUrl)) ?
						picasso.load(R.drawable.profile_default) :
						picasso.load(MessageUtils.parseUri(imageUrl));

		requestCreator.resizeDimen(R.dimen.songs_item_image_size, R.dimen.songs_item_image_size).
				centerCrop().transform(new CircleTransform()).
				placeholder(R.drawable.profile_default).
				into(holder.coverImage);
		holder.primaryText.setText(media.getAlbum());
		holder.secondaryText.setText(media.getTitle());

		// Stores the row's Media under TAG_MEDIA, so code that has only the row view can read the
		// Media bound to it.
		view.setTag(R.id.TAG_MEDIA, media);

		// Only the selected row shows an icon: the running one while playing, the paused one
		// otherwise.
		if (selectedKey != null && selectedKey.equals(media.caption)) {
			holder.equalizerAnimation.start();
			holder.equalizerImage.setVisibility(playing? View.VISIBLE : View.GONE);
			holder.equalizerPausedImage.setVisibility(playing ? View.GONE : View.VISIBLE);

			// Reset the equalizer icons to wrap_content without margins
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			holder.equalizerImage.setLayoutParams(params);
			holder.equalizerPausedImage.setLayoutParams(params);
		} else {
			// This branch resets rows recycled from the selected one by stopping the animation and
			// hiding both icons.
			if (holder.equalizerAnimation.isRunning()) {
				holder.equalizerAnimation.stop();
			}
			holder.equalizerImage.setVisibility(View.GONE);
			holder.equalizerPausedImage.setVisibility(View.GONE);
		}
	}

	/**
	 * A null playing leaves the flag as it was. The result is true whenever a flag is passed, even
	 * an equal one, and a changed key alone returns false.
	 */
	public boolean setPlaying(String selected, Boolean playing) {
		boolean changed = false;
		if (playing != null) {
			this.playing = playing;
			changed = true;
		}
		if (!StringUtils.equals(selected, selectedKey)) {
			selectedKey = selected;
		}
		return  changed;
	}

	/**
	 * Returns true only when the toggle state actually changes.
	 */
	@Override
	public boolean onToggle(boolean selected) {
        boolean changed = false;
		if (this.selected != selected) {
            this.selected = selected;
            changed = true;
        }
        return changed;
    }

	@Override
	public boolean isToggled() {
		return selected;
	}

	@Override
	public int getPositionForSection(int section) {
		return alphabetIndexer == null ? 0 : alphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer == null ? 0 : alphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer == null ? null : alphabetIndexer.getSections();
	}

	@Override
	public long getHeaderId(int i) {
		// getItem moves the cursor to row i, and the cast requires the adapter's cursor to be a
		// SQLiteCursor.
		SQLiteCursor cursor = (SQLiteCursor) getItem(i);
		if (cursor != null) {
			try {
				return getSectionId(cursor);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Rows with no cursor, or whose section id throws NumberFormatException, go under the '#'
		// header.
		return '#';
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		if (cursor != null) {
			if (alphabetIndexer == null) {
				// Sections are A to Z followed by '#', looked up on the title column. Later
				// cursors reuse the indexer through setCursor, and a null cursor leaves it as it
				// is.
				alphabetIndexer = new AlphabetIndexer(
						cursor, cursor.getColumnIndex("title"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
			} else {
				alphabetIndexer.setCursor(cursor);
			}
		}
		return super.swapCursor(cursor);
	}

    public void setSectionHeadersVisible(boolean sectionHeadersVisible) {
        this.sectionHeadersVisible = sectionHeadersVisible;
    }

	@Override
	public boolean isEmpty() {
        // While toggled, the adapter reports itself as non-empty even when it has no rows.
        return super.isEmpty() && !selected;
    }

	public ArrayList getAllMedia() {
		ArrayList<Media> allMedia = new ArrayList<Media>();

		for (int i = 0; i < getCount(); i++) {
			// getItem moves the shared cursor to row i, so getMediaFromCursor reads that row.
			Cursor cursor = (Cursor) getItem(i);

			allMedia.add(getMediaFromCursor(cursor));
		}

		return allMedia;
	}

}
