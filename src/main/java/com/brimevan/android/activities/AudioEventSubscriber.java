/*
 * Receives event bus events for a playlist activity and turns them into calls on it. Audio state
 * changes update the playing item and edit mode, and service shutdown leaves edit mode. Library
 * invalidation is passed on, and sent messages show a notification dialog while the activity is
 * resumed.
 */
package com.brimevan.android.activities;

import android.os.Handler;

import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.UiUtils;
import com.squareup.otto.Subscribe;

class AudioEventSubscriber {

    final BasePlaylistActivity host;

    AudioEventSubscriber(BasePlaylistActivity activity) {
        host = activity;
    }

    @Subscribe
    public void onAudioServiceTerminated(final AudioTerminatedEvent event) {
        host.setEditMode(false);
    }


    @Subscribe
    public void onAudioStateChanged(final AudioStateEvent audioState) {
        // A stopped state clears the item at once. An active state is applied 750 ms later through
        // PlaylistStateRunnable, posted on the current thread's looper. Any other state is applied
        // immediately.
        if (audioState != null && audioState.stopped) {
            host.updateItem(null, false);
            host.setEditMode(audioState.active);
        }
        else if (audioState != null && audioState.active) {
            new Handler().postDelayed(new PlaylistStateRunnable(this, audioState), 750L);
        }
        else {

            host.updateItem(audioState.query, audioState.active);
            host.setEditMode(audioState.active);
        }
    }

    @Subscribe
    public void onLibraryDataInvalidated(LibraryDataInvalidatedEvent event) {
        // Skipped until the host has a loader, so nothing is passed on before loading is set up.
        if (host.loader != null && event != null) {
            host.libraryDataInvalidated(event);
        }
    }

    @Subscribe
    public void onNewMessages(MessageRecord mr) {
        // Dialogs appear only while the host is resumed, and only for messages marked sent.
        if (host.resumed && mr != null) {
            if (mr.isSent()) {
                UiUtils.showNotificationDialog(host,
                        mr.retries, mr.uploadId, mr.type, mr.timestamp,
                        host.getSupportFragmentManager());
            }
        }
    }

}
