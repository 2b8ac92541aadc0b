/*
 * Lets the user pick a song from the full music list and send it back through the reply bundle
 * that the launching screen passed in. The click listener, the list setup and the event handling
 * come from the parent class. This class swaps in a picker click listener and turns off checked
 * rows. It also re-declares the bus subscriptions, delays the playing-state update and offers a
 * notification dialog for sent messages.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaDeletedEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.UiUtils;
import com.squareup.otto.Subscribe;

public class AllMusicPickerActivity extends AllMusicActivity {

    Bundle replyBundle;
    
    @Override
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AllMusicPickerItemClickListener(this);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent recIntent = getIntent();
        // This is the bundle the caller sent along with the request.
        replyBundle = recIntent.getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");

        // The flag is written into the received bundle object itself, so any code that later reads
        // this same bundle sees that the pick came from the picker.
        replyBundle.putBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", true);

        // Taps still reach the click listener, but no row stays checked after a tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }
    
    @Override
    @Subscribe
    public void onAudioStateChanged(AudioStateEvent event) {
		// When the event is cleared, the playing mark is reset with a null id. A playing event is
		// applied 750 ms later by a runnable posted on the calling thread's looper. A stopped
		// event updates at once. The equalizer line runs in all three cases.
		if (event != null) {
			if (event.cleared) {
				updateQuery(null, false);
			} else if (event.playing) {
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new AllMusicPickerAudioRunnable(this, event),
                               750L);
            } else 
				updateQuery(event.mediaId, event.playing);

			// notify actionBar to set playing view
		    if (actionBarView != null)
				actionBarView.setEqualizerVisible(event.playing, true);
        }
    }
    
    // Otto finds only the @Subscribe methods this class declares, so the superclass's are
    // declared again here.
    @Override
    @Subscribe
    public void onAudioTerminated(AudioTerminatedEvent event) {
        super.onAudioTerminated(event);
    }

    @Override
    @Subscribe
    public void onLibraryDataInvalidated(LibraryDataInvalidatedEvent event) {
        super.onLibraryDataInvalidated(event);
    }

    @Override
    @Subscribe
    public void onMediaDeleted(MediaDeletedEvent event) {
        super.onMediaDeleted(event);
    }

    @Override
    @Subscribe
    public void onNewMessages(MessageRecord event) {
        // The notification dialog is offered only while this screen is resumed and the message was
        // actually sent.
        if (resumed && event != null && event.isSent())
            UiUtils.showNotificationDialog(this, event.retries, event.uploadId,
                    event.type, event.timestamp, getSupportFragmentManager());
    }
}
