/*
 * Global layout listener whose first callback only unregisters itself from the action bar's
 * up_wrapper view through ViewUtils, and changes nothing else.
 */
package com.brimevan.android.activities;

import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;

class PlaylistLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DraggablePlaylistActivity activity;

    PlaylistLayoutListener(DraggablePlaylistActivity draggablePlaylistActivity) {
        activity = draggablePlaylistActivity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(activity.abView.findViewById(R.id.up_wrapper), this);
    }
}
