/*
 * Item handler for the image source dialog; it restarts the idle timer and passes the tapped index
 * to handleImageSourceChoice.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.content.DialogInterface;

class ImageSourceClickListener implements DialogInterface.OnClickListener {
    final CoverImageActivity activity;
    final boolean hasExistingImage;
    final Context context;

    ImageSourceClickListener(CoverImageActivity activity, boolean hasExistingImage, Context context) {
        this.activity = activity;
        this.hasExistingImage = hasExistingImage;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int choice) {
        activity.resetIdleTimer();
        // An index that is not handled, such as 3 for cancel, cancels the dialog, which runs
        // ImageSourceCancelListener and may resume playback.
        if (!activity.handleImageSourceChoice(dialogInterface, choice, hasExistingImage, context))
            dialogInterface.cancel();
        // The orientation is restored after every tap, whether it was handled or not.
        activity.restoreOrientation();
    }
}
