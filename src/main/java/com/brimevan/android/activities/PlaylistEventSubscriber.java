/*
 * Keeps DraggablePlaylistActivity in step with events that Otto delivers to its @Subscribe
 * methods. Audio events update the playing song, the visibility of the actions and the title
 * margin. A library invalidation reloads only once a loader exists. A sent message raises a
 * notification dialog only while the activity is resumed.
 */
package com.brimevan.android.activities;

import android.os.Handler;

import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

/**
 * Event bus subscriber for audio state, library and new message events.
 */
class PlaylistEventSubscriber {

    final DraggablePlaylistActivity activity;

    PlaylistEventSubscriber(DraggablePlaylistActivity _activity) {
        activity = _activity;
    }

    @Subscribe
    public void onAudioServiceTerminated(AudioTerminatedEvent event) {
        // A terminated audio service clears the playing song and hides the actions.
        activity.updatePlayingState(null, false);
        activity.setActionsVisible(false);
    }

    @Subscribe
    public void onAudioStateChanged(AudioStateEvent audioStateEvent) {

        if(audioStateEvent != null) {

            // stopped takes precedence over playing: the song is cleared even if playing is set,
            // though the visibility of the actions still follows playing.
            if(audioStateEvent.stopped) {
                //the user wants to stop any current audios from playing
                activity.updatePlayingState(null,false);
                activity.setActionsVisible(audioStateEvent.playing);
            } else if(audioStateEvent.playing) {
                //update the playing media after a short delay
                final Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so the song update runs on
                // that thread 750 ms later.
                handler.postDelayed(new PlaylistAudioStateRunnable(PlaylistEventSubscriber.this, audioStateEvent), 750);
            } else {
                activity.updatePlayingState(audioStateEvent.songId, audioStateEvent.playing);
                activity.setActionsVisible(audioStateEvent.playing);
            }
            // The title margin follows playing at once in all three branches, even when the song
            // update is delayed.
            if (activity.abView != null) {
                activity.abView.setTitleRightMargin(audioStateEvent.playing ? activity.getResources().getDimension(R.dimen.empty_view_horizontal_margin) :
                                activity.getResources().getDimension(R.dimen.text_fields_dividers_horizontal_margin));
            }
        }
    }

    @Subscribe
    public void onLibraryDataInvalidated(LibraryDataInvalidatedEvent event) {
        // Invalidation events that arrive before the activity has a loader are dropped, not
        // queued.
        if (activity.loader != null) {
            activity.libraryDataInvalidated(event);
        }
    }


    @Subscribe
    public void onNewMessages(MessageRecord messageRecord) {
        // The dialog needs both a resumed activity and a record reporting isSent(); anything else
        // is ignored.
        if (activity.resumed && messageRecord.isSent()){
            UiUtils.showNotificationDialog(activity, messageRecord.retries, messageRecord.uploadId, messageRecord.type,
                    messageRecord.timestamp, activity.getSupportFragmentManager());
        }
    }
}
