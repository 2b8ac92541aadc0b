/*
 * Volley error listener that loads the default cover into coverImage, using the activity's cover
 * callback, but only while the player activity can still be reached through the weak reference.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

// fall back to default cover
class CoverErrorListener implements Response.ErrorListener {
    final SongPlayerActivity activity;
    final WeakReference activityRef;

    CoverErrorListener(SongPlayerActivity activity, WeakReference activityRef) {
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The load goes ahead only while the weak reference still yields an activity; once it has
        // been cleared the error is ignored.
        if ((SongPlayerActivity) activityRef.get() != null) {
            Picasso.with(activity).load(R.drawable.default_cover).fit().centerCrop().into(activity.coverImage, activity.createCoverCallback());
        }
    }
}
