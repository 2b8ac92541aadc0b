/*
 * Click handler that undoes a photo change. It clears photoChanged, logs the cancellation to
 * analytics, points the current media's album art back at originalImagePath, posts that path on
 * the event bus and reloads the cover view from it. The clicked view then hides itself.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.data.ImageChangedEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

// restore the original cover
class CancelPhotoClickListener implements View.OnClickListener {
    final SongActivityCreate activity;

    CancelPhotoClickListener(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetIdleTimer();
        activity.photoChanged = false;
        Analytics.getInstance().trackEventWithLabel("Send Message", "Change Image", "Cancel Add Photo");
        Analytics.getInstance().logFacebookSimpleEvent("AddPhotoCancel");
        activity.currentMedia.setAlbumArt(activity.originalImagePath);
        // The bus event is posted even when originalImagePath is null, so subscribers must accept
        // a null path.
        BusProvider.getBus().post(new ImageChangedEvent(activity.originalImagePath));
        // With no original path the bundled default cover is loaded; a path that fails to load
        // also falls back to that cover through error().
        if (null != activity.originalImagePath) {
            Picasso.with(activity)
                    .load(MessageUtils.parseUri(activity.originalImagePath))
                    .error(R.drawable.default_cover)
                    .fit()
                    .centerCrop()
                    .into(activity.coverImage);
        } else {
            Picasso.with(activity).load(R.drawable.default_cover).error(R.drawable.default_cover).fit().centerCrop().into(activity.coverImage);
        }
        // Hides the clicked cancel control itself, since the change has now been undone.
        v.setVisibility(View.GONE);
    }
}
