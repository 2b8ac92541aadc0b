/*
 * When a media item is selected in the category list, creates a fresh playlist dialog on the
 * category activity, replacing any earlier one. It then passes that dialog and the media to
 * MessageUtils.updateMediaImage.
 */
package com.brimevan.android.activities;

import com.brimevan.android.adapters.MediaCallback;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;

    class MediaSelectionListener implements MediaCallback {

        final CategoryResponseListener listener;

        MediaSelectionListener(CategoryResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMediaSelected(Media model) {
            listener.activity.createPlaylistDialog();
            MessageUtils.updateMediaImage(listener.activity, model,
                    listener.activity.playlistDialog);
        }
    }
