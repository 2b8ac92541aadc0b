/*
 * Array adapter for the explore playlist categories in a sticky-header list. Every row reports
 * header id 1 and an empty plain View as its header, so the list has one section with a blank
 * header. getView reuses rows through CategoryViewHolder, sets the title and loads a round cover
 * with Picasso.
 */
package com.brimevan.android.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brimevan.android.libraries.CircleTransform;
import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PlaylistCategoryAdapter extends ArrayAdapter
    implements StickyListHeadersAdapter
{
    /**
     * The explore fragment whose activity is used to create header views.
     */
    final ExploreFragment fragment;
    LayoutInflater inflater;
    Context context;

    public PlaylistCategoryAdapter(ExploreFragment exploreFragment, Context context, int resource, List objects) {
        super(context, resource, objects);
        fragment = exploreFragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returning the same id for every position puts all rows into one header group.
     */
    @Override
    public long getHeaderId(int i) {
        // playlist categories
        return 1;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh empty View is made on each call; convertView is not used.
        View view = new View(fragment.getActivity());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder holder;

        // A new row is inflated and gets a holder in its tag, while a recycled row reuses its
        // holder, so titleView is looked up once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_category, parent, false);
            holder = new CategoryViewHolder(this);
            holder.titleView = (RobotoTextView) convertView.findViewById(R.id.tv_primary);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        PlaylistItem item = (PlaylistItem)getItem(position);
        // A null item or title leaves the text the reused row already had.
        if (holder.titleView != null && item != null && item.getTitle() != null) {
            holder.titleView.setText(item.getTitle());
        }

        // Images are chosen in this order: no item gives default_playlist; id "0", the my-music
        // entry PlaylistsResponseListener puts first, gives my_playlists; no cover URL gives
        // profile_default; otherwise the URL is loaded, with profile_default on error. All are
        // resized to a square of artists_item_image_size and cropped round.
        if (item == null) {
            // empty result
            Picasso.with(context)
                    .load(R.drawable.default_playlist)
                    .resizeDimen(R.dimen.artists_item_image_size, R.dimen.artists_item_image_size)
                    .transform(new CircleTransform())
                    .into((ImageView) convertView.findViewById(R.id.iv_cover));
        } else if (item.getId() != null && item.getId().equals("0")){
            // my playlists
            Picasso.with(context)
                    .load(R.drawable.my_playlists)
                    .resizeDimen(R.dimen.artists_item_image_size, R.dimen.artists_item_image_size)
                    .transform(new CircleTransform())
                    .into((ImageView) convertView.findViewById(R.id.iv_cover));
        } else if (item.getCoverUrl() == null) {
            // default playlist
            Picasso.with(context)
                    .load(R.drawable.profile_default)
                    .resizeDimen(R.dimen.artists_item_image_size, R.dimen.artists_item_image_size)
                    .transform(new CircleTransform())
                    .into((ImageView) convertView.findViewById(R.id.iv_cover));
        } else {
            // The cover ImageView is looked up on each bind; it is not held in the holder.
            Picasso.with(context)
                    .load(item.getCoverUrl())
                    .resizeDimen(R.dimen.artists_item_image_size, R.dimen.artists_item_image_size)
                    .error(R.drawable.profile_default)
                    .transform(new CircleTransform())
                    .into((ImageView) convertView.findViewById(R.id.iv_cover));
        }

        return convertView;
    }


}
