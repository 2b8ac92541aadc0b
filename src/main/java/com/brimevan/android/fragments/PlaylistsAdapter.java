/*
 * Renders each ranked playlist row with its title, song count and a round cover picture, and
 * supplies the undo row shown after a swipe dismissal. Reordering swaps the two items' ranks along
 * with their positions, so ranks follow the visible order. How a row looks depends on the owning
 * fragment's selectionEnabled flag: in selection mode the row shows a drag handle and a shifted
 * cover. getView also reads and updates the fragment's headerPadding counter, so the order in
 * which rows are drawn decides which rows get the message background.
 */
package com.brimevan.android.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brimevan.android.adapters.SortableListAdapter;
import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.libraries.ListItemViews;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.models.RankedItem;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class PlaylistsAdapter extends SortableListAdapter
        implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter {
    /**
     * Fragment that supplies strings, resources and the Activity for image loading. Its
     * selectionEnabled and headerPadding fields are read and written by getView.
     */
    final com.brimevan.android.fragments.PlaylistsFragment owner;
    private final Context context;
    /**
     * Last state accepted by onToggle; starts false.
     */
    private boolean toggled = false;

    PlaylistsAdapter(com.brimevan.android.fragments.PlaylistsFragment playlistsFragment,
            Context activity) {
        owner = playlistsFragment;
        this.context = activity;
    }

    @Override
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        View undoView;
        // Reuses a recycled undo row when one is given and inflates the layout only otherwise. The
        // row is not attached to parent here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            undoView = inflater.inflate(R.layout.undo_row, parent, false);
        } else {
            undoView = convertView;
        }
        return undoView;
    }

    @Override
    public View getUndoClickView(View undoView) {
        return undoView.findViewById(R.id.undo_row_undobutton);
    }

    // Swaps the ranks of the two items before swapping the items themselves
    @Override
    public void swapItems(int originalPosition, int newPosition) {
        // Both ranks are read before either is written, because writing the first would overwrite
        // the value needed for the second. For example, ranks 2 and 5 become 5 and 2. The parent
        // swap then moves the items, so each item keeps the rank of its new slot.
        final int originalRank = ((RankedItem) getComparable(originalPosition)).getRank();
        final int targetRank = ((RankedItem) getComparable(newPosition)).getRank();
        ((RankedItem) getComparable(originalPosition)).setRank(targetRank);
        ((RankedItem) getComparable(newPosition)).setRank(originalRank);
        super.swapItems(originalPosition, newPosition);
    }

    @Override
    public boolean onToggle(boolean isChecked) {
        // Returns true only when the state actually changes; repeating the current state returns
        // false and leaves toggled alone. For example, with toggled false, onToggle(true) returns
        // true, and calling onToggle(true) again returns false.
        if (toggled == isChecked) {
            return false;
        } else {
            toggled = isChecked;
            return true;
        }
    }

    @Override
    public boolean isToggled() {
        return toggled;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode is its row id, so the id follows the item rather than its position
        // when rows are swapped. Items with equal hashCodes share an id.
        return ((RankedItem) getComparable(position)).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItemViews listItemViews;
        // A recycled row carries its ListItemViews holder in its tag, so child views are looked up
        // only when a row is first inflated.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.view_library_item, parent, false);
            listItemViews = new ListItemViews(view);
            view.setTag(listItemViews);
        } else {
            listItemViews = (ListItemViews) view.getTag();
        }
        RankedItem i = (RankedItem) getComparable(position);
        // A null item leaves a recycled row showing whatever it showed before.
        if (i != null) {
            // An empty title leaves the previous text in place instead of clearing it.
            if (!TextUtils.isEmpty(i.getTitle())) {
                listItemViews.primaryText.setText(i.getTitle());
            }
            final String songsCount;
            // The item's index value serves as the song count. Exactly 1 picks the singular
            // string; any other value, 0 included, is formatted into the plural string, so 12 is
            // substituted into that string.
            final int count = i.getIndex();
            if (count == 1)
                songsCount = owner.getString(R.string.total_songs_one_song);
            else
                songsCount = String.format(owner
                        .getString(R.string.total_songs_multiple_song), count);
            // The count string is parsed as HTML, so markup in the string resource is rendered as
            // styled text.
            listItemViews.secondaryText.setText(Html.fromHtml(songsCount));

            // In selection mode, headerPadding is reset to 0 for each row drawn and the drag
            // handle is shown. The cover is pushed right by the handle's width plus its right
            // margin, and both cover views get the same params so they clear the handle.
            if (owner.selectionEnabled) {
                owner.headerPadding = 0;
                listItemViews.rootView.setBackgroundResource(R.drawable.playlist_bg_activated);
                listItemViews.dragTouchView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) listItemViews.coverImage
                        .getLayoutParams();
                coverLayoutParams.leftMargin = (int) (owner.getResources().getDimension(
                        R.dimen.playlists_drag_and_drop_view_margin_right) + owner.getResources()
                        .getDimension(R.dimen.playlists_drag_and_drop_view_width));
                listItemViews.coverImage.setLayoutParams(coverLayoutParams);
                listItemViews.specialCoverImage.setLayoutParams(coverLayoutParams);
            } else {
                // Outside selection mode, headerPadding counts rows drawn since the last reset.
                // Only while it is below the list's last visible position does a row get the
                // message background. For example, with last visible position 4, the first four
                // rows drawn after a reset get it, and later rows keep their previous background.
                if (owner.headerPadding < owner.listView.getLastVisiblePosition()) {
                    owner.headerPadding++;
                    listItemViews.rootView.setBackgroundResource(R.drawable.message_bg_activated);
                    listItemViews.dragTouchView.setVisibility(View.GONE);
                    FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) listItemViews.coverImage
                            .getLayoutParams();
                    coverLayoutParams.leftMargin = 0;
                    listItemViews.coverImage.setLayoutParams(coverLayoutParams);
                    listItemViews.specialCoverImage.setLayoutParams(coverLayoutParams);
                } else {
                    // Once the counter reaches the last visible position the background is left
                    // untouched, but the handle is still hidden and the cover margin reset.
                    listItemViews.dragTouchView.setVisibility(View.GONE);
                    FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) listItemViews.coverImage
                            .getLayoutParams();
                    coverLayoutParams.leftMargin = 0;
                    listItemViews.coverImage.setLayoutParams(coverLayoutParams);
                    listItemViews.specialCoverImage.setLayoutParams(coverLayoutParams);
                }
            }
            // Three special ids get their own artwork; any other id is treated as an ordinary
            // playlist. Every image is loaded through Picasso with CircleTransform.
            final int id = i.getId();
            final String inputUrl = i.getUrl();
            if (id == PlaylistListLoader.ALL_MUSIC_ID) {
                // All music: fixed artwork in the cover, the overlay hidden, and no URL load.
                listItemViews.specialCoverImage.setVisibility(View.GONE);
                Picasso
                        .with(owner.getActivity())
                        .load(R.drawable.playlists_all)
                        .transform(new CircleTransform())
                        .into(listItemViews.coverImage);

            } else if (id == PlaylistListLoader.MOST_PLAYED_ID) {
                // Most played shows a fixed overlay icon in specialCoverImage and loads the item's
                // URL into the cover behind it. It falls back to the default profile image when
                // the URL is blank or fails to load.
                listItemViews.specialCoverImage.setVisibility(View.VISIBLE);
                Picasso
                        .with(owner.getActivity())
                        .load(R.drawable.playlists_played)
                        .transform(new CircleTransform())
                        .into(listItemViews.specialCoverImage);
                if (StringUtils.isNotBlank(inputUrl)) {
                    Picasso
                            .with(owner.getActivity())
                            .load(MessageUtils.parseUri(inputUrl))
                            .transform(new CircleTransform())
                            .error(R.drawable.profile_default)
                            .placeholder(R.drawable.profile_default)
                            .into(listItemViews.coverImage);
                } else {
                    Picasso.with(owner.getActivity()).load(R.drawable.profile_default)
                            .transform(new CircleTransform()).into(listItemViews.coverImage);
                }
            } else if (id == PlaylistListLoader.RECENTLY_PLAYED_ID) {
                // Recently played uses the same layout as most played, with its own overlay icon.
                listItemViews.specialCoverImage.setVisibility(View.VISIBLE);
                Picasso
                        .with(owner.getActivity())
                        .load(R.drawable.playlists_recently)
                        .transform(new CircleTransform())
                        .into(listItemViews.specialCoverImage);
                if (StringUtils.isNotBlank(inputUrl)) {
                    Picasso
                            .with(owner.getActivity())
                            .load(MessageUtils.parseUri(inputUrl))
                            .transform(new CircleTransform())
                            .error(R.drawable.profile_default)
                            .placeholder(R.drawable.profile_default)
                            .into(listItemViews.coverImage);
                } else {
                    Picasso.with(owner.getActivity()).load(R.drawable.profile_default)
                            .transform(new CircleTransform()).into(listItemViews.coverImage);
                }
            } else {
                // Ordinary playlists hide the overlay. A blank URL loads the default image
                // directly; otherwise the parsed URL is loaded with that image as both placeholder
                // and error fallback.
                listItemViews.specialCoverImage.setVisibility(View.GONE);
                if (StringUtils.isBlank(inputUrl)) {
                    Picasso.with(owner.getActivity()).load(R.drawable.profile_default)
                            .transform(new CircleTransform()).into(listItemViews.coverImage);
                } else {
                    Picasso
                            .with(owner.getActivity())
                            .load(MessageUtils.parseUri(inputUrl))
                            .transform(new CircleTransform())
                            .error(R.drawable.profile_default)
                            .placeholder(R.drawable.profile_default)
                            .into(listItemViews.coverImage);
                }
            }
        }
        return view;
    }
}
