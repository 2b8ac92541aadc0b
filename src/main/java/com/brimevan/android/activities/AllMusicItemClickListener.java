/*
 * Starts playback of a tapped song. It reads the Media stored in the row's tag, finds that song's
 * index in the adapter's full list by file name, gives the whole list to the app, and opens the
 * library song screen at that index with this activity's tag and a "Songs" context.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

import java.util.ArrayList;

class AllMusicItemClickListener implements AdapterView.OnItemClickListener {
    final AllMusicActivity activity;

    AllMusicItemClickListener(AllMusicActivity allMusicActivity) {
        this.activity = allMusicActivity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Media song = (Media) view.getTag(R.id.TAG_MEDIA);
        // Rows with no Media tag are ignored.
        if (song != null) {
            ArrayList<Media> songs = activity.adapter.getAllMedia();
            String listTag = AllMusicActivity.class.getSimpleName();
            int newPlayIndex = 0;
            // Matches file names without regard to case, and the first match wins. If nothing
            // matches, the index stays 0 and playback opens at the first song.
            for (int i = 0; i < songs.size(); ++i) {
                Media amp3 = songs.get(i);
                if (song.getFileName().equalsIgnoreCase(amp3.getFileName())) {
                    newPlayIndex = i;
                    break;
                }
            }
            activity.app.setSongList(songs, -1);
            activity.startActivity(new Intent(activity, SongActivityLibrary.class).
                    putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", listTag).
                    putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Songs").
                    putExtra("com.shellanoo.mm.EXTRA_INDEX", newPlayIndex));
        }
    }
}
