/*
 * Loads playlist titles for a picker in the background. Rows of playlists with a positive
 * playlist_id are read in p_order into Playlist objects, then turned into a string array whose
 * first entry is the add-playlist dialog title. The cursor is closed in every case.
 */
package com.brimevan.android.contacts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.models.Playlist;
import com.shellanoo.mm.R;

import java.util.ArrayList;

public class PlaylistLoadTask extends AsyncTask<Void, Void, String[]> {

    protected String[] loadPlaylists(Void... params) {
        ArrayList<Object> playlists = null;
        MmDatabaseHelper mmdb = MmDatabaseHelper.getInstance();
        SQLiteDatabase db = mmdb.getReadableDatabase();
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM playlists WHERE playlist_id > 0 order by p_order", null);
            int titleIndex = c.getColumnIndex("title");
            int playlistIndex = c.getColumnIndex("playlist_id");
            int dateAddedIndex = c.getColumnIndex("created_at");

            if (c.moveToFirst()) {
                playlists = new ArrayList<>();

                do {
                    // On cancellation the partial list is dropped, so the result falls back to the
                    // header entry alone.
                    if (isCancelled()) {
                        playlists = null;
                        break;
                    }

                    Playlist playlist = new Playlist();
                    playlist.setName(c.getString(titleIndex));
                    playlist.setId(c.getInt(playlistIndex));
                    playlist.setDateAdded(c.getLong(dateAddedIndex));

                    playlists.add(playlist);
                }
                while (c.moveToNext());
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        String[] strings = null;

        if (playlists != null) {
            // One slot per playlist plus the header, e.g. two playlists give [title, first name,
            // second name].
            strings = new String[playlists.size() + 1];
            strings[0]= MMApplication.getAppContext().getString(R.string.add_playlist_dialog_title);

            for (int i=1; i<strings.length; i++) {
                strings[i] = ((Playlist) playlists.get(i - 1)).getName();
            }
        }
        else {
            // Reached when no rows match or the task was cancelled.
            strings = new String[1];
            strings[0]= MMApplication.getAppContext().getString(R.string.add_playlist_dialog_title);
        }

        return strings;
    }

    @Override
    protected String[] doInBackground(Void... args) {
        return loadPlaylists(args);
    }
}
