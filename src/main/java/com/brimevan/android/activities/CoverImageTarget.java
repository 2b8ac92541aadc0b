/*
 * Picasso target that puts the loaded cover, or the default cover on failure, into the loader's
 * view and then shifts that view sideways by offset pixels. On both paths a listener then makes
 * that view the activity's current cover.
 */
package com.brimevan.android.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

// animate in the new cover
class CoverImageTarget implements Target {
    final CoverImageLoader loader;
    final int offset;

    CoverImageTarget(CoverImageLoader loader, int offset) {
        this.loader = loader;
        this.offset = offset;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        loader.view.setImageBitmap(bitmap);
        // A zero duration makes the shift immediate; the end listener still fires afterwards.
        loader.view.animate().translationXBy(offset).setDuration(0l).setListener(new CoverSwapEndListener(this)).start();
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // The drawable Picasso passes in is ignored, and the default cover resource is used
        // directly.
        loader.view.setImageDrawable(loader.activity.getResources().getDrawable(R.drawable.default_cover));
        loader.view.animate().translationXBy(offset).setDuration(0l).setListener(new CoverSwapFailListener(this)).start();
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
