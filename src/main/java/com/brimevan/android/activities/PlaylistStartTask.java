/*
 * Runnable that hands the app's song list 0 to the playback service, starting at currentIndex or,
 * when that is -1, at the position of the media already playing. It then applies any saved repeat
 * mode, notifies the activity through onPlaybackStarted and resets pendingIndex. Nothing happens
 * without a bound service that has current media, or without a list.
 */
package com.brimevan.android.activities;

import com.brimevan.android.models.Media;

import java.util.ArrayList;

// load the current list into the playback service
class PlaylistStartTask implements Runnable {
    final SongPlayerActivity activity;

    PlaylistStartTask(SongPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.playbackService && activity.playbackService.getCurrentMedia() != null) {
            Long currentId = activity.playbackService.getCurrentMedia().getId();
            ArrayList<Media> currentList = activity.app.getSongList(0);

            int newIndex = activity.currentIndex;
            if (null != currentList) {

                // Index -1 means no index was chosen, so the list is searched for the current
                // media's id.
                if (newIndex == -1) {
                    int len = currentList.size();
                    for (int i = 0; i < len; i++) {
                        // Ids are compared with equals because currentId is a Long object, not a
                        // primitive.
                        if (currentList.get(i).getId().equals(currentId)) {
                            newIndex = i;
                            break;
                        }
                    }
                    // Example: if the playing id is not in the list, playback starts at index 0.
                    if (newIndex == -1) {
                        newIndex = 0;
                    }
                }
                String playlistTag = activity.getIntent().getStringExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG");
                activity.playbackService.setLoading(false);
                activity.playbackService.loadPlaylist(currentList, newIndex, playlistTag, false, activity.showVideo, false, activity.playlistId, activity.songContext);
                if (activity.playbackService != null && activity.repeatMode != null) {
                    activity.playbackService.setRepeatMode(activity.repeatMode);
                }

                activity.onPlaybackStarted();
                // pendingIndex is reset to -1 only when a list was actually loaded.
                activity.pendingIndex = -1;
            }
        }
    }
}
