/*
 * On a global layout pass, this listener unregisters itself through the up_wrapper view's tree
 * observer and makes no other change.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;

class ArtistPlaylistLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ArtistPlaylistActivity activity;

    ArtistPlaylistLayoutListener(ArtistPlaylistActivity host) {
        activity = host;
    }

    @Override
    public void onGlobalLayout() {
        View view = activity.rootView
                .findViewById(R.id.up_wrapper);
        ViewUtils.removeOnGlobalLayoutListener(view, this);
    }
}
