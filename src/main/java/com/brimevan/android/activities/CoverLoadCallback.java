/*
 * Event callback that reads its payload as a Boolean load result and, when it is false, fills the
 * activity's coverImage with the default cover.
 */
package com.brimevan.android.activities;

import com.brimevan.android.libraries.EventCallback;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

class CoverLoadCallback implements EventCallback {
    final SongActivityCreate activity;

    CoverLoadCallback(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object loaded) {
        // The payload is cast and unboxed, so a null or non-Boolean value throws here.
        if (!(Boolean) loaded) {
            // load default cover
            Picasso.with(activity).load(R.drawable.default_cover).error(R.drawable.default_cover).fit().centerCrop().into(activity.coverImage);
        }
    }
}
