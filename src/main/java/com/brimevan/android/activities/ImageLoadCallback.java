/*
 * Picasso load callback that sends both the success and the error outcome to one private handler,
 * so either result is treated the same way.
 */
package com.brimevan.android.activities;

import com.squareup.picasso.Callback;

class ImageLoadCallback implements Callback {
    final SongPlayerActivity activity;

    ImageLoadCallback(SongPlayerActivity activity) {
        this.activity = activity;
    }

    private void onImageLoadDone() {
    }

    @Override
    public void onSuccess() {
        onImageLoadDone();
    }

    @Override
    public void onError() {
        onImageLoadDone();
    }
}
