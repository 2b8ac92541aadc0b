/*
 * Picasso load callback for the create screen. Success and failure both go to one method with an
 * empty body, so neither outcome has any effect.
 */
package com.brimevan.android.activities;

import com.squareup.picasso.Callback;

class CreateImageLoadCallback implements Callback {
    final SongActivityCreate activity;

    CreateImageLoadCallback(SongActivityCreate parent) {
        activity = parent;
    }

    @Override
    public void onSuccess() {
        onLoadFinished();
    }

    @Override
    public void onError() {
        onLoadFinished();
    }

    // Nothing to do once loading ends, successful or not
    private void onLoadFinished() {
    }
}
