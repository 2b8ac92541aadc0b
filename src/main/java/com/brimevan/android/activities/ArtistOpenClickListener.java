package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

/**
 * A tap on a song's artist opens that artist's page, which lists the library songs stored under
 * the same artist name.
 */
class ArtistOpenClickListener implements View.OnClickListener {
    final AllMusicActivity activity;
    final String artistName;

    ArtistOpenClickListener(AllMusicActivity activity, String artistName) {
        this.activity = activity;
        this.artistName = artistName;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ArtistPlaylistActivity.class)
                .putExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME", artistName)
                .putExtra("com.shellanoo.mm.EXTRA_TITLE", artistName)
                .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Artists"));
    }
}
