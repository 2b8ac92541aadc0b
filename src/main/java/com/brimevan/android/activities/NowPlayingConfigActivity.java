package com.brimevan.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.NowPlayingState;
import com.brimevan.android.libraries.TransferStatus;

/**
 * Now-playing entry, opened from the playback notification and the action bar equalizer. It
 * reopens the song screen that last stored its state in refreshPlayback, asking it to resume the
 * playback service's queue, and closes itself.
 */
public class NowPlayingConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int state = AppPreferences.getIntPref("NOW_PLAYING_STATE", NowPlayingState.LIBRARY);

        Class screen = SongActivityLibrary.class;
        if (state == NowPlayingState.CREATE) {
            screen = SongActivityCreate.class;
        } else if (state == NowPlayingState.MESSAGES) {
            screen = SongActivityMessages.class;
        } else if (state == NowPlayingState.EXPLORE) {
            screen = SongActivityExplore.class;
        }

        Intent intent = new Intent(this, screen)
                .putExtra("com.shellanoo.mm.EXTRA_RESUME_PLAYLIST", true)
                .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Now Playing page")
                .putExtra("com.shellanoo.mm.EXTRA_IS_YOUTUBE",
                        AppPreferences.getBooleanPref("NOW_PLAYING_IS_YOUTUBE", false))
                .putExtra("com.shellanoo.mm.EXTRA_FROM_NOTIFICATION",
                        getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_NOTIFICATION", false));

        // The message screen reads its message from the intent, so the stored values are handed
        // on; the create screen reads its own stored values when resuming.
        if (state == NowPlayingState.MESSAGES) {
            intent.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_TYPE",
                    AppPreferences.getIntPref("NOW_PLAYING_MESSAGE_TYPE", MessageType.SONG))
                    .putExtra("com.shellanoo.mm.EXTRA_IS_INCOMING",
                            AppPreferences.getBooleanPref("NOW_PLAYING_INCOMING", false))
                    .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID",
                            AppPreferences.getLongPref("NOW_PLAYING_MESSAGE_ID", -1))
                    .putExtra("com.shellanoo.mm.EXTRA_LOVE_STATE",
                            AppPreferences.getIntPref("NOW_PLAYING_LOVE_STATE", TransferStatus.IDLE))
                    .putExtra("com.shellanoo.mm.EXTRA_FEEDBACK",
                            AppPreferences.getStringPref("NOW_PLAYING_FEEDBACK", null))
                    .putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS",
                            AppPreferences.getStringPref("NOW_PLAYING_RECIPIENTS", null));
        } else if (state == NowPlayingState.LIBRARY) {
            // -200 is stored when the screen had no playlist id.
            int playlistId = AppPreferences.getIntPref("NOW_PLAYING_PLAYLIST", -200);
            if (playlistId != -200) {
                intent.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlistId);
            }
        }

        startActivity(intent);
        finish();
    }
}
