/*
 * Shows explore results as song rows grouped under two sticky provider headers: video type "1"
 * under the YouTube header and every other type under the SoundCloud one. getView binds each
 * ExploreItem's Media and can highlight the playing row. Unless moreIndex is -1, it caps each
 * group at moreLimit rows: the row at the cap becomes a View More cell, and later rows stay hidden
 * until setMoreShown opens that group. Video rows are counted from position 0 and audio rows from
 * moreIndex. The playing state, the View More flags and the action setting are read at bind time,
 * so they show once the list binds its rows again.
 */
package com.brimevan.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.ListItemViews;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.views.ExploreSectionHolder;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ExploreListAdapter extends ArrayAdapter<ExploreItem> implements StickyListHeadersAdapter {

    /**
     * Position where the audio group starts, used to count audio rows for View More; -1 turns View
     * More off.
     */
    private int moreIndex = 0;
    /**
     * Number of rows shown per group before the View More cell; the constructor replaces it with
     * the preference value.
     */
    private int moreLimit = 5;

	private LayoutInflater inflater;
	/**
	 * Set by setMoreShown and cleared by resetMoreShown; while true, the matching group shows all
	 * of its rows.
	 */
	private boolean moreShownAudio;
	private boolean moreShownVideo;
	private boolean playingFlag = false;
	/**
	 * Compared with Media.caption, which ExploreItem builds as the id plus "_explore", to find the
	 * playing row.
	 */
	private String playingId;
	private boolean showActions;
	/**
	 * Package-private so that MediaClickListener reads whichever callback is set at click time.
	 */
	MediaCallback callback;
    /**
     * When false, getView does not touch the equalizer views at all.
     */
    private boolean highlightPlaying = false;
    /**
     * Read once, in the constructor; when false, getHeaderView returns a blank view in place of
     * the header.
     */
    private boolean showExploreCells = false;

    private Context context;

    /**
     * Pixel heights of the View More cell and of a normal song row, loaded in the constructor.
     */
    private float collapsedHeight;
    private float expandedHeight;

    public ExploreListAdapter(Context context, ArrayList<ExploreItem> source, int moreIndex) {
        super(context, 0, source);

        inflater = LayoutInflater.from(context);
        this.context = context;
        showActions = false;

        this.moreIndex = moreIndex;

        showExploreCells = AppPreferences.shouldShowProviderHeader();

        // Heights for the "View More" cell (at the bottom of each list) and for normal rows
        expandedHeight = context.getResources().getDimensionPixelSize(R.dimen.view_more_cell_height);
        collapsedHeight = context.getResources().getDimensionPixelSize(R.dimen.song_item_height);

        // Set limit on how many items to show before "View More" is shown
        moreLimit = AppPreferences.getIntPref("ex.search.max", 5);
    }
    
    /**
     * Turns a row back into a normal song row: it shows the cover, texts and action image, hides
     * the View More text and applies the song row height. getView calls it first for every item,
     * because a recycled view may have been the View More cell.
     */
    private void collapseMoreCell(ListItemViews holder) {
		UiUtils.animateVisibility(getContext(), 0, View.VISIBLE, holder.addToPlaylistImage,
				holder.coverImage, holder.secondaryText, holder.primaryText);
        holder.viewMoreText.setVisibility(View.GONE);

        holder.rootView.getLayoutParams().height = (int) collapsedHeight;
        holder.rootView.requestLayout();
	}
    
    /**
     * Turns the row into the View More cell by hiding its song content and applying the View More
     * cell height.
     */
    private void expandMoreCell(ListItemViews holder) {
        holder.viewMoreText.setVisibility(View.VISIBLE);

		UiUtils.animateVisibility(getContext(), 0, View.GONE, holder.addToPlaylistImage,
				holder.coverImage, holder.secondaryText, holder.primaryText);

        holder.rootView.getLayoutParams().height = (int) expandedHeight;
        holder.rootView.requestLayout();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
		View rootView;
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.explore_list_section, viewGroup, false);
		} else {
			rootView = convertView;
		}

		ExploreSectionHolder holder = (ExploreSectionHolder) rootView.getTag();
		if (holder == null) {
			holder = new ExploreSectionHolder(rootView);
		}

		// When compared with the long header id by ==, this Integer is unboxed and widened, so the
		// check is numeric: id 1 picks the YouTube texts and icon, and id 2 the SoundCloud ones.
		Integer videoTypeYouTube = Integer.valueOf("1");

		// The part between the '~' marks and the rest of the template are shown separately
		String templateYoutube = context.getString(R.string.cell_youtube);
		// The template must contain the marker: without it, indexOf returns -1 and substring(0,
		// -1) throws.
		int startBracesYoutube = templateYoutube.indexOf(126);
		int endBracesYoutube = templateYoutube.lastIndexOf(126);
		String artistYoutube = templateYoutube.substring(startBracesYoutube + 1, endBracesYoutube);
		String albumYoutube = templateYoutube.substring(0, startBracesYoutube) +
				templateYoutube.substring(endBracesYoutube + 1, templateYoutube.length());
		albumYoutube = albumYoutube.trim();

        String templateSoundcloud = context.getString(R.string.cell_soundcloud);
		int startBracesSoundcloud = templateSoundcloud.indexOf(126);
		int endBracesSoundcloud = templateSoundcloud.lastIndexOf(126);
		String artistSoundcloud = templateSoundcloud.substring(startBracesSoundcloud + 1, endBracesSoundcloud);
		String albumSoundcloud = templateSoundcloud.substring(0, startBracesSoundcloud) +
                templateSoundcloud.substring(endBracesSoundcloud + 1, templateSoundcloud.length());
		albumSoundcloud = albumSoundcloud.trim();

		String artist = videoTypeYouTube == getHeaderId(position)? artistYoutube : artistSoundcloud;
        String album = videoTypeYouTube == getHeaderId(position)? albumYoutube : albumSoundcloud;

        int iconId = videoTypeYouTube == getHeaderId(position) ? R.drawable.explore_yt : R.drawable.explore_sc;

        if (holder.icon != null) {
            holder.icon.setImageResource(iconId);
        }
        if (holder.title != null) {
			holder.title.setText(album);
		}
		if (holder.letter != null) {
            holder.letter.setText(artist);
		}

        // Hide section headers and just use an empty view to "remove" them
        if (!showExploreCells) {
            // A new empty View is built on each call, so convertView is not reused while headers
            // are off.
            return new View(getContext());
        }

        return rootView;
	}

    /**
     * Converts every item to Media in list order, including the rows hidden past a View More cell.
     */
    public ArrayList getAllMedia() {
        ArrayList<Media> all = new ArrayList<Media>();
        for (int i = 0; i < getCount(); i++) {
            all.add(getItem(i).toMedia());
        }
        return all;
    }

    public void setMoreIndex(int moreIndex) {
	    this.moreIndex = moreIndex;
	}

    public void setCallback(MediaCallback callback) {
        this.callback = callback;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    // Header ids of the two provider sections
    private static interface HeaderId {
		public static final long Youtube = 1L;
		public static final long Soundcloud = 2L;
	}
	
	/**
	 * type must be non-null: "1" selects the video flag, and every other value selects the audio
	 * flag.
	 */
	public boolean isMoreShown(String type) {
	    if (type.equalsIgnoreCase("1")) {
			return moreShownVideo;
		} else {
			return moreShownAudio;
		}
	}

    /**
     * A null playing leaves the flag as it was. The result is true whenever a flag is passed, and
     * a new id alone returns false.
     */
    public boolean setPlaying(String selected, Boolean playing) {
        boolean changed = false;
		if (playing != null) {
            this.playingFlag = playing;
            changed = true;
        }
        if (!StringUtils.equals(selected, playingId)) {
            playingId = selected;
        }
        return changed;
    }

	/**
	 * A missing item or a null video type falls under the YouTube header, and any type other than
	 * "1", not only "2", goes under SoundCloud.
	 */
	@Override
	public long getHeaderId(int i) {
		if (getItem(i) != null) {
			if (getItem(i).getVideoType() != null) {
				if (getItem(i).getVideoType().equalsIgnoreCase("1")) {
					return HeaderId.Youtube;
				}
				return HeaderId.Soundcloud;
			}
		}
		return HeaderId.Youtube;
	}

	public void setMoreShown(String type) {
	    if (type.equalsIgnoreCase("1")) {
            this.moreShownVideo = true;
         } else {
             this.moreShownAudio = true;
         }
	}

    public void setHighlightPlaying(boolean highlightPlaying) {
        this.highlightPlaying = highlightPlaying;
    }

    public boolean hasMoreLimit() {
		return moreIndex != -1;
	}

    public int getMoreIndex() {
		return moreIndex;
	}

	public void resetMoreShown() {
		this.moreShownAudio = false;
		this.moreShownVideo = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ListItemViews holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_songs_item, viewGroup, false);
			holder = new ListItemViews(convertView);

            // The View More label is set only when the view is first inflated, so views inflated
            // while moreIndex was -1 keep the layout's own text.
            if (moreIndex != -1) {
			    holder.viewMoreText.setText(getContext().getResources().getString(R.string.button_view_more));
            }

            convertView.setTag(holder);
		} else {
			holder = (ListItemViews) convertView.getTag();
		}

		ExploreItem item = getItem(position);

		// A null item returns the view unchanged, still showing whatever the recycled view last
		// held.
		if (item != null) {

            Media media = item.toMedia();
			String albumArt;
			Picasso picasso;
			RequestCreator requestCreator;

			collapseMoreCell(holder);

			if (showActions) {
				if (holder != null && holder.addToPlaylistImage != null) {
					holder.addToPlaylistImage.setVisibility(View.VISIBLE);
					((FrameLayout.LayoutParams) holder.rootLine.getLayoutParams()).rightMargin = 0;
					// The listener is replaced on every bind, so a recycled row sends the Media it
					// currently shows.
					holder.addToPlaylistImage.setOnClickListener(new MediaClickListener(this, media));
				}
			} 

			albumArt = media.getAlbumArt();

			picasso = Picasso.with(getContext());
			// Blank art, including whitespace only, loads the default drawable, and the same
			// drawable appears if the download fails.
			requestCreator = (StringUtils.isBlank(albumArt)) ? picasso.load(R.drawable.profile_default)
					: picasso.load(MessageUtils.parseUri(albumArt));
			if (holder != null && holder.coverImage != null) {
				requestCreator.resizeDimen(R.dimen.songs_item_image_size,
						R.dimen.songs_item_image_size)
						.centerCrop()
						.transform(new CircleTransform())
						.error(R.drawable.profile_default)
						.into(holder.coverImage);
			}

			String album = media.getAlbum();
			if (holder != null && holder.primaryText != null) {
				// The album goes in the primary line and the title in the secondary line; each
				// passes through normalizeWhitespace, or a default string is used when it is
				// empty.
				holder.primaryText
						.setText(
								StringUtils.isEmpty(album) ? getContext().getString(R.string.default_song_title) : MessageUtils
										.normalizeWhitespace(album)
						);

				String artist = media.getTitle();

				holder.secondaryText
						.setText(StringUtils.isEmpty(artist) ? getContext().getString(R.string.default_artist_name) : MessageUtils
								.normalizeWhitespace(artist));

                convertView.setTag(R.id.TAG_MEDIA, media);

				if(highlightPlaying) {
					if (playingId != null && playingId.equals(media.caption)) {
						holder.equalizerAnimation.start();
						holder.equalizerImage.setVisibility(playingFlag ? View.VISIBLE : View.GONE);
						holder.equalizerPausedImage.setVisibility(playingFlag ? View.GONE : View.VISIBLE);
					} else {
						if (holder.equalizerAnimation.isRunning()) {
							holder.equalizerAnimation.stop();
						}
						holder.equalizerImage.setVisibility(View.GONE);
						holder.equalizerPausedImage.setVisibility(View.GONE);
					}
				}
			}

			// If we have "View More" set up
			if (moreIndex != -1) {
				if (item.getVideoType() != null) {
					// Video rows below moreLimit show. With moreLimit 5, position 5 becomes the
					// View More cell, and positions 6 on are hidden.
					if (item.getVideoType().equalsIgnoreCase("1")
							&& !moreShownVideo
							&& position >= moreLimit) {
						if (position == moreLimit) {
							expandMoreCell(holder);
							convertView.setVisibility(View.VISIBLE);
						} else {
							convertView.setVisibility(View.GONE);
						}
					} else if (item.getVideoType().equalsIgnoreCase("2")) {
						// Audio positions are counted from moreIndex. With moreIndex 8 and
						// moreLimit 5, position 13 is the View More cell, and positions 14 on are
						// hidden.
						if (!moreShownAudio && position - moreIndex >= moreLimit) {
							if (position - moreIndex == moreLimit) {
								expandMoreCell(holder);
								convertView.setVisibility(View.VISIBLE);
							} else {
								convertView.setVisibility(View.GONE);
							}
						} else {
							// Audio rows below the cap, or all audio rows once that group is
							// shown, stay visible.
							convertView.setVisibility(View.VISIBLE);
						}
					} else {
						// Video rows under the cap or after setMoreShown("1") land here, as do
						// rows of any other type.
						convertView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
