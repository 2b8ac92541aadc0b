package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.NowPlayingState;
import com.shellanoo.mm.R;

/**
 * Subclass of the {@link SongActivityLibrary} used for
 * displaying songs on the explore tab.
 */
public class SongActivityExplore extends SongActivityLibrary {

    @Override
    protected void onViewsBound() {
        // Explore songs cannot have their image, artist or title edited.
        super.onViewsBound();

        // hide the image button
        controlsWrapper.findViewById(R.id.btn_image).setVisibility(View.INVISIBLE);

        // hide the edit buttons
        primaryEdit.setVisibility(View.GONE);
        secondaryEdit.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        resetIdleTimer();
    }

    @Override
    protected void refreshPlayback() {
        // Only the now-playing state is saved; recipients, media and draft id are not stored,
        // unlike the create screen.
        AppPreferences.getPrefs().edit()
                .putInt("NOW_PLAYING_STATE", NowPlayingState.EXPLORE)
                .putBoolean("NOW_PLAYING_IS_YOUTUBE", showVideo)
                .putInt("NOW_PLAYING_PLAYLIST", -200)
                .commit();
    }
}
