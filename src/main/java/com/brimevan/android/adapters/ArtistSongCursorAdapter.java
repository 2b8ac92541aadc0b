/*
 * Abstract cursor adapter for an artist's song list with sticky headers. bindView fills a row
 * holder with the album, the formatted duration and a 1-based track number. It marks the row whose
 * caption equals the playing media id with an equalizer instead of the duration. setPlaying
 * records the playing id and paused state that bindView reads, so changes show when rows are next
 * bound.
 */
package com.brimevan.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.brimevan.android.libraries.ArtistRowHolder;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class ArtistSongCursorAdapter extends CursorSongAdapter implements StickyListHeadersAdapter {

    /**
     * Read by bindView to choose which equalizer icon the playing row shows.
     */
    private boolean playingPaused;
    /**
     * Compared with Media.caption to find the playing row; null marks no row.
     */
    private String playingMediaId;

    public ArtistSongCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * Uses the artist-song row layout with no cursor and an empty column mapping, because bindView
     * fills rows by hand.
     */
    public ArtistSongCursorAdapter(Context mContext, String query) {
        this(mContext, R.layout.view_artist_song_item, null, new String[]{}, new int[]{}, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is created once per recycled view and kept as the view's default tag.
        ArtistRowHolder holder = (ArtistRowHolder) view.getTag();

        if (holder == null) {
            holder = new ArtistRowHolder(view);
            view.setTag(holder);
        }

        Media m = getMediaFromCursor(cursor);

        if (m != null) {
            holder.primaryText.setText(m.getAlbum());
            holder.durationText.setText(MessageUtils.formatDuration(m.getDurationMs()));
            // The cursor position starts at 0, so the first row shows "1".
            holder.indexText.setText(Integer.toString(cursor.getPosition() + 1));
            // Stored under TAG_MEDIA, so it sits beside the holder kept in the default tag.
            view.setTag(R.id.TAG_MEDIA, m);

            if (playingMediaId != null && playingMediaId.equals(m.caption)) {
                holder.equalizerAnimation.start();
                holder.equalizerIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
            } else {
                if (holder.equalizerAnimation.isRunning()) {
                    holder.equalizerAnimation.stop();
                }
                holder.equalizerIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.VISIBLE);
            }

            // Runs after the block above, so its visibility settings are the ones that stay. For
            // the playing row, playingPaused true shows equalizerIcon and hides
            // pausedEqualizerIcon, and false does the opposite.
            if (playingMediaId != null && playingMediaId.equals(m.caption)) {
                holder.equalizerAnimation.start();
                holder.equalizerIcon.setVisibility(playingPaused ? View.VISIBLE : View.GONE);
                holder.pausedEqualizerIcon.setVisibility(playingPaused ? View.GONE : View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
            } else {
                if (holder.equalizerAnimation.isRunning()) {
                    holder.equalizerAnimation.stop();
                }
                holder.equalizerIcon.setVisibility(View.GONE);
                holder.pausedEqualizerIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean setPlaying(String playingMediaId, Boolean playingPaused) {
        boolean update = false;

        if (playingPaused != null) {
            this.playingPaused = playingPaused;
            update = true;
        }

        // StringUtils.equals accepts nulls, so passing null clears the playing row.
        if (!StringUtils.equals(playingMediaId, this.playingMediaId)) {
            this.playingMediaId = playingMediaId;
        }

        return update;
    }

}
