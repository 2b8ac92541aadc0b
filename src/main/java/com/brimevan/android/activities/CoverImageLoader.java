/*
 * Runnable that loads a queued item's album art into a given ImageView as a square bitmap of size
 * by size pixels. It hands the result to a CoverImageTarget, which slides the view sideways, and
 * the item's backward flag sets the direction of the slide. The target is stored in the activity's
 * coverTarget field before the load starts.
 */
package com.brimevan.android.activities;

import android.widget.ImageView;

import com.brimevan.android.data.MediaQueueEvent;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

class CoverImageLoader implements Runnable {
    final SongPlayerActivity activity;
    final MediaQueueEvent item;
    final ImageView view;
    final int size;

    CoverImageLoader(SongPlayerActivity activity, MediaQueueEvent item, ImageView view, int size) {
        this.activity = activity;
        this.item = item;
        this.view = view;
        this.size = size;
    }

    @Override
    public void run() {
        Media media = item.media;
        final String url = media.getAlbumArt();
        // Tagging the view records which URL it was asked to show; a null or empty URL is stored
        // as it is.
        view.setTag(url);
        Picasso celloImage = Picasso.with(activity);
        RequestCreator creator;
        if (MessageUtils.isNullOrEmpty(url)) {
            // Null or empty art falls back to the bundled default cover.
            creator = celloImage.load(R.drawable.default_cover);
        } else {
            creator = celloImage.load(MessageUtils.parseUri(url));
        }
        // The incoming cover starts one size to the right going forward, so it shifts left.
        int translation = -size;
        if (item.backward) {
            // Backward items shift the other way: with size 300 the offset is 300 instead of -300.
            translation = -translation;
        }
        // Resize with centerCrop gives a square bitmap of size by size pixels; a failed load uses
        // the default cover instead.
        creator = creator.error(R.drawable.default_cover).noFade().resize(size, size).centerCrop();
        // Picasso holds targets weakly, so this activity field keeps the target alive until the
        // bitmap arrives.
        activity.coverTarget = new CoverImageTarget(this, translation);
        creator.into(activity.coverTarget);
    }
}
