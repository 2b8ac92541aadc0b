/*
 * Loads an artist's header data off the main thread and then shows it. doInBackground queries the
 * medias table for the artist name held by the activity. onPostExecute writes the name and a song
 * count into the activity's header view and hands the image path to loadCover. Both sides share a
 * three-element array whose order (name, image path, count) must match on both ends.
 */
package com.brimevan.android.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.brimevan.android.c.MmDatabaseHelper;
import com.shellanoo.mm.R;

    class ArtistInfoLoadTask extends AsyncTask<Void, Boolean, Object[]> {

        final ArtistPlaylistActivity activity;

        ArtistInfoLoadTask(ArtistPlaylistActivity host) {
            activity = host;
        }

        protected void updateArtistViews(Object[] params) {
            if (params != null) {
                String name = (String) params[0];
                String imageUrl = (String) params[1];
                int count = (Integer) params[2];

                ((TextView) activity.headerView.findViewById(R.id.tv_primary)).setText(name);
                TextView tvSecondary = ((TextView) activity.headerView
                        .findViewById(R.id.tv_secondary));
                // The count unboxes from the Integer in slot 2. A count of 3 selects the plural
                // string filled with 3, while 1 or 0 selects the single-song string.
                tvSecondary.setText(Html.fromHtml(count > 1 ? activity.getString(
                        R.string.total_songs_multiple_song, count)
                        : activity.getString(R.string.total_songs_one_song)));
                activity.loadCover(imageUrl);
            }
        }

        protected Object[] queryArtistInfo(Void... voids) {

            // The activity's artist name is the fallback; it is returned unchanged when the query
            // fails before reading it or yields no row.
            String artist = activity.artistName;
            String artistImageUrl = null;
            int musicCount = 0;


            String selectionArgs[] = { artist };

            SQLiteDatabase db = MmDatabaseHelper.getInstance().getReadableDatabase();

            // Matching uses SQL LIKE, which in SQLite compares ASCII letters without regard to
            // case. Each scalar subquery takes its first row ordered by artist_updated_at, so
            // cover is the first non-blank image path and artist_name the first stored spelling.
            // COUNT(*) gives the number of matching songs.
            StringBuilder query = new StringBuilder(
                    "SELECT "
                            + "        (SELECT m2.image_path FROM medias m2 "
                            + "              WHERE "
                            + "                  m2.artist like medias.artist" +
                            "               AND" +
                            "                   m2.image_path IS NOT NULL" +
                            "               AND" +
                            "                   LTRIM(RTRIM(m2.image_path)) != ''")
                            .append("     ORDER BY m2.artist_updated_at) as cover")
                            .append("       , (SELECT m3.artist FROM medias m3")
                            .append("              WHERE")
                            .append("                  m3.artist like medias.artist")
                            .append("         ORDER BY m3.artist_updated_at) as artist_name")
                            .append("       , COUNT(*) as songs_count")
                            .append("         FROM medias")
                            .append("         WHERE medias.artist like ? ");

            Cursor c = null;
            try {
                // The name is bound as a parameter rather than joined into the SQL text.
                c = db.rawQuery(query.toString(), selectionArgs);
                if (c.moveToFirst()) {
                    int columnIndex;
                    columnIndex = c.getColumnIndex("cover");
                    artistImageUrl = c.getString(columnIndex);
                    columnIndex = c.getColumnIndex("artist_name");
                    artist = c.getString(columnIndex);
                    columnIndex = c.getColumnIndex("songs_count");
                    musicCount = c.getInt(columnIndex);
                }
            }
            catch (Exception ex) {
                // on failure the values read so far are returned
            }
            finally {
                // The cursor is closed whether reading succeeded or threw.
                if (c != null) {
                    c.close();
                }
            }

            return new Object[] { artist, artistImageUrl, musicCount };
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            // This runs on a worker thread; view updates wait for onPostExecute on the main
            // thread.
            return this.queryArtistInfo(voids);
        }

        @Override
        protected void onPostExecute(Object[] params) {
            updateArtistViews(params);
        }
    }
