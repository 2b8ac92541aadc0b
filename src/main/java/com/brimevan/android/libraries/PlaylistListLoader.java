/*
 * Builds the playlist list shown to the user as a single MatrixCursor, loaded in the background.
 * Each built-in playlist is computed by its own aggregate query and added as one row only when its
 * localized title matches the filter and it has songs; user playlists come from a grouped query
 * and are appended after them. The most played row also depends on a preference threshold and a
 * sticky preference flag. The finished cursor is cached in result, redelivered by onStartLoading
 * while open and closed by onReset.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public class PlaylistListLoader extends CursorLoader {
    /**
     * Built-in ids are negative so they never collide with user playlists, which queryPlaylists
     * limits to ids above zero.
     */
    public static final Integer RECENTLY_PLAYED_ID = Integer.valueOf(-20);
    private SQLiteOpenHelper dbHelper;
    private String filter;
    private Cursor result;
    /**
     * Opaque caller value; loading never reads it.
     */
    private Object tag;
    public static final Integer ALL_MUSIC_ID = Integer.valueOf(-30);
    public static final Integer MOST_PLAYED_ID = Integer.valueOf(-10);

    public PlaylistListLoader(Context context, SQLiteOpenHelper dbHelper, String filter) {
        super(context);
        this.dbHelper = dbHelper;
        this.filter = filter;
    }

    private Cursor queryPlaylists(String filter) {
        // The LEFT JOIN lets a playlist with no media still appear, with songs_count 0; image_path
        // is the first media that has an image in sort order, falling back to rowid, and p_order
        // falls back to the playlist id.
        String sql = "SELECT p.playlist_id AS playlist_id, p.title AS title, COUNT(pm.media_id) AS songs_count, (SELECT m.image_path FROM medias m, playlist_medias pm2 WHERE pm2.media_id = m.media_id AND pm2.playlist_id=p.playlist_id AND m.image_path IS NOT NULL ORDER BY IFNULL(pm2.sort, pm2.rowid) limit 1) AS image_path, IFNULL(p.p_order, p.playlist_id) as p_order FROM playlists p LEFT JOIN playlist_medias pm ON p.playlist_id = pm.playlist_id " + "WHERE p.playlist_id > 0 ";
        String[] selectionArgs = null;
        if (StringUtils.isNotBlank(filter)) {
            sql = sql + "AND LOWER(p.title) LIKE ? ";
            // The pattern is bound as a parameter and lowercased to match LOWER(p.title); filter
            // "Rock" becomes "%rock%".
            selectionArgs = new String[]{String.format("%%%s%%", filter.toLowerCase())};
        }
        sql = sql + "GROUP BY p.playlist_id ORDER BY LOWER(p.title)";
        return this.dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    private Cursor queryRecentlyPlayed() {
        // Counts recent entries whose media row still exists; the LEFT JOIN plus the NOT NULL test
        // skips entries pointing at deleted media.
        String sql = "SELECT    m.image_path AS image_path,    COUNT(*) AS songs_count , (SELECT p_order FROM playlists WHERE playlist_id = " + RECENTLY_PLAYED_ID + ") as p_order   FROM        recent_medias rm    LEFT JOIN        medias m    ON        rm.media_id = m.media_id    WHERE        m.media_id IS NOT NULL";
        return this.dbHelper.getReadableDatabase().rawQuery(sql, null);
    }

    private Cursor queryMostPlayed() {
        // COUNT(*) makes this return a single row, so the LIMIT caps result rows, not the counted
        // songs.
        String sql = "SELECT   (SELECT m.image_path FROM most_played m WHERE (m.view_count > 0 and m.hidden_in_most_played != 1) ORDER BY m.view_count DESC, m.last_played DESC LIMIT 1) as image_path,    COUNT(*) AS songs_count, (SELECT p_order FROM playlists WHERE playlist_id = " + MOST_PLAYED_ID + ") as p_order   FROM        most_played    WHERE        view_count > 0    AND        hidden_in_most_played != 1    ORDER BY view_count DESC, last_played DESC    LIMIT " + AppConstants.BATCH_SIZE;
        return this.dbHelper.getReadableDatabase().rawQuery(sql, null);
    }

    private Cursor queryAllMusic() {
        // Counts every media row; the p_order subquery reads the ordering saved for the all music
        // id.
        String sql = "SELECT    m.image_path AS image_path,    COUNT(*) AS songs_count, (SELECT p_order FROM playlists WHERE playlist_id = " + ALL_MUSIC_ID + ") as p_order   FROM        medias m    WHERE        m.media_id IS NOT NULL";
        return this.dbHelper.getReadableDatabase().rawQuery(sql, null);
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    // Built-in playlists (all music, recently played, most played) come first, then the user's playlists
    @Override
    public Cursor loadInBackground() {
        int count;
        // The _id column carries playlist ids, negative for built-ins, so adapters can identify
        // each row.
        MatrixCursor mc = new MatrixCursor(new String[]{"_id", "title", "image_path", "songs_count", "p_order"});
        Cursor c = null;
        String rPlayed = getContext().getString(R.string.playlists_recently_played_cell);
        String allMusic = getContext().getString(R.string.playlists_all_music);
        String mPlayed = getContext().getString(R.string.playlists_most_played);
        // A built-in row is considered when there is no filter or its localized title contains the
        // filter ignoring case; filter "music" matches an "All Music" title.
        if (StringUtils.isBlank(this.filter) || StringUtils.containsIgnoreCase(allMusic, this.filter)) {
            try {
                c = queryAllMusic();
                if (c.getCount() > 0 && c.moveToFirst()) {
                    count = c.getInt(c.getColumnIndex("songs_count"));
                    // Empty built-in playlists are left out entirely.
                    if (count > 0) {
                        mc.addRow(new Object[]{ALL_MUSIC_ID, allMusic, c.getString(c.getColumnIndex("image_path")), Integer.valueOf(count), Integer.valueOf(c.getInt(c.getColumnIndex("p_order")))});
                    }
                }
                // Closing and clearing c here means the catch never closes it twice and the next
                // block starts fresh.
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Throwable th) {
                if (c != null) {
                    c.close();
                }
                throw th;
            }
        }
        if (StringUtils.isBlank(this.filter) || StringUtils.containsIgnoreCase(rPlayed, this.filter)) {
            try {
                c = queryRecentlyPlayed();
                if (c.getCount() > 0 && c.moveToFirst()) {
                    count = c.getInt(c.getColumnIndex("songs_count"));
                    if (count > 0) {
                        mc.addRow(new Object[]{RECENTLY_PLAYED_ID, rPlayed, c.getString(c.getColumnIndex("image_path")), Integer.valueOf(count), Integer.valueOf(c.getInt(c.getColumnIndex("p_order")))});
                    }
                }
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Throwable th2) {
                if (c != null) {
                    c.close();
                }
                throw th2;
            }
        }
        if (StringUtils.isBlank(this.filter) || StringUtils.containsIgnoreCase(mPlayed, this.filter)) {
            try {
                c = queryMostPlayed();
                if (c.getCount() > 0 && c.moveToFirst()) {
                    count = c.getInt(c.getColumnIndex("songs_count"));
                    // The threshold is stored as a string preference and parsed, with a constant
                    // default.
                    Long mostPlayed = Long.valueOf(AppPreferences.getStringPref("most.played", String.valueOf(AppConstants.DEFAULT_MOST_PLAYED)));
                    Boolean keep = AppPreferences.getBooleanPref("SHOW_MOST_PLAYED_PLAYLIST", false);
                    // Once shown, the most played playlist stays visible
                    if (count > 0 && (count >= mostPlayed.longValue() || keep.booleanValue())) {
                        if (!keep.booleanValue()) {
                            // Persisting the flag is what keeps the row later; with threshold 20,
                            // a count of 25 shows it and sets the flag, and a later count of 5
                            // still shows it because count stays above zero.
                            AppPreferences.getPrefs().edit().putBoolean("SHOW_MOST_PLAYED_PLAYLIST", true).commit();
                        }
                        mc.addRow(new Object[]{MOST_PLAYED_ID, mPlayed, c.getString(c.getColumnIndex("image_path")), Integer.valueOf(count), Integer.valueOf(c.getInt(c.getColumnIndex("p_order")))});
                    }
                }
                if (c != null) {
                    c.close();
                    c = null;
                }
            } catch (Throwable th22) {
                if (c != null) {
                    c.close();
                }
                throw th22;
            }
        }
        try {
            // User playlists come back in title order and are filtered in SQL, not by the
            // containsIgnoreCase test used for built-ins.
            c = queryPlaylists(this.filter);
            if (c.getCount() > 0 && c.moveToFirst()) {
                int iId = c.getColumnIndex("playlist_id");
                int iTitle = c.getColumnIndex("title");
                int iImagePath = c.getColumnIndex("image_path");
                int iSongsCount = c.getColumnIndex("songs_count");
                int pOrder = c.getColumnIndex("p_order");
                do {
                    int id = c.getInt(iId);
                    String title = c.getString(iTitle);
                    count = c.getInt(iSongsCount);
                    String img = c.getString(iImagePath);
                    mc.addRow(new Object[]{Integer.valueOf(id), title, img, Integer.valueOf(count), Integer.valueOf(c.getInt(pOrder))});
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Cached so onStartLoading can hand back the same cursor without querying again.
        this.result = mc;
        return this.result;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Closes the cached cursor, then clears it so the next start runs a fresh load.
        if (this.result != null && !this.result.isClosed()) {
            this.result.close();
        }
        this.result = null;
    }

    @Override
    protected void onStartLoading() {
        // An open cached cursor is redelivered; otherwise a new load is forced.
        if (this.result != null && !this.result.isClosed()) {
            deliverResult(this.result);
        } else {
            forceLoad();
        }
    }
}
