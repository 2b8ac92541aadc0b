/*
 * Cancel handler for the image source dialog that resumes playback only if the dialog paused it,
 * then lifts the portrait lock the dialog set.
 */
package com.brimevan.android.activities;

import android.content.DialogInterface;

class ImageSourceCancelListener implements DialogInterface.OnCancelListener {
    final CoverImageActivity activity;
    /**
     * Holds the dialog's isRemoveEnabled flag, the same condition under which
     * showImageSourceDialog paused playback.
     */
    final boolean hasExistingImage;

    ImageSourceCancelListener(CoverImageActivity activity, boolean hasExistingImage) {
        this.activity = activity;
        this.hasExistingImage = hasExistingImage;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (hasExistingImage) {
            activity.playbackService.resumePlayback();
        }
        activity.restoreOrientation();
    }
}
