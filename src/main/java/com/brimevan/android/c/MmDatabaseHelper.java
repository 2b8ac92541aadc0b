/*
 * Opens and versions the local SQLite database mm.db through one process-wide SQLiteOpenHelper. A
 * fresh install runs onCreate, which builds the full current schema, views and default playlists
 * in one transaction, so it needs no migrations. An older database is brought forward in
 * onUpgrade, which runs the matching DatabaseMigration subclasses in array order;
 * insertDefaultPlaylists is shared with MessageColumnsMigration. The constructor's version, the
 * migrations array and the onCreate schema must change together.
 */
package com.brimevan.android.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.libraries.ShareTarget;
import com.shellanoo.mm.R;

public class MmDatabaseHelper extends SQLiteOpenHelper {
    // Entry i upgrades the schema from version i + 1 to version i + 2
    private static final DatabaseMigration[] migrations = new DatabaseMigration[]{
            new MessageColumnsMigration(),
            new PlaylistMigration(),
    };

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MmDatabaseHelper instance;

    /**
     * Synchronized so concurrent first calls still create only one helper over mm.db.
     */
    synchronized public static MmDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new MmDatabaseHelper(MMApplication.getAppContext());
        }

        return instance;
    }

    private MmDatabaseHelper(Context context) {
        // Version 3 is the schema onCreate builds; opening an older file triggers onUpgrade, and
        // the null factory means default cursors.
        super(context, "mm.db", null, 3);
    }


    /**
     * Inserts the three built-in playlists, each with playlist_id and p_order both set to the same
     * PlaylistListLoader constant and p_type from a ShareTarget constant; titles come from string
     * resources and created_at is the current time in milliseconds. The playlists table must
     * already have p_type and p_order. An existing id, or a title equal ignoring case under the
     * title index, makes execSQL throw, so this must run only once per database.
     */
    static void insertDefaultPlaylists(SQLiteDatabase db) {
        db.execSQL("INSERT INTO playlists " +
                "(playlist_id, title, created_at, total_minutes, p_type, p_order) " +
                "VALUES (?, ?, ?, 0, ?, ?)",
                new String[]{String.valueOf(PlaylistListLoader.ALL_MUSIC_ID),
                        MMApplication.getAppContext().getString(R.string.playlists_all_music),
                        String.valueOf(System.currentTimeMillis()),
                        String.valueOf(ShareTarget.SMS),
                        String.valueOf(PlaylistListLoader.ALL_MUSIC_ID), });
        db.execSQL("INSERT INTO playlists " +
                        "(playlist_id, title, created_at, total_minutes, p_type, p_order) " +
                        "VALUES (?, ?, ?, 0, ?, ?)",
                new String[]{String.valueOf(PlaylistListLoader.RECENTLY_PLAYED_ID),
                        MMApplication.getAppContext().getString(R.string.playlists_recently_played_cell),
                        String.valueOf(System.currentTimeMillis()),
                        String.valueOf(ShareTarget.EMAIL),
                        String.valueOf(PlaylistListLoader.RECENTLY_PLAYED_ID)});
        db.execSQL("INSERT INTO playlists " +
                        "(playlist_id, title, created_at, total_minutes, p_type, p_order) " +
                        "VALUES (?, ?, ?, 0, ?, ?)",
                new String[]{String.valueOf(PlaylistListLoader.MOST_PLAYED_ID),
                        MMApplication.getAppContext().getString(R.string.playlists_most_played),
                        String.valueOf(System.currentTimeMillis()),
                        String.valueOf(ShareTarget.FACEBOOK),
                        String.valueOf(PlaylistListLoader.MOST_PLAYED_ID)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failure before setTransactionSuccessful makes endTransaction in the finally block
            // roll back every table, index and view created so far.
            db.beginTransaction();

            db.execSQL("CREATE TABLE profile (" +
                    "user_id LONG PRIMARY KEY," +
                    " country_code INTEGER," +
                    " name STRING, access STRING," +
                    " secret STRING," +
                    " created_at LONG);");

            db.execSQL("CREATE TABLE medias (" +
                    "media_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " media_path STRING," +
                    " image_path STRING," +
                    " artist STRING," +
                    " album STRING," +
                    " title STRING," +
                    " duration LONG," +
                    " external_id STRING," +
                    " video_id STRING," +
                    " video_type STRING," +
                    " selected_image_path STRING," +
                    " artist_updated_at LONG," +
                    "  username STRING " +
                    " );");

            // Both indexes compare ignoring case, so two medias rows whose paths differ only in
            // letter case conflict; SQLite UNIQUE still allows many NULL external_id rows.
            db.execSQL("CREATE UNIQUE INDEX media_path ON medias (media_path COLLATE NOCASE);");
            db.execSQL("CREATE UNIQUE INDEX external_id ON medias (external_id COLLATE NOCASE);");

            // message_id is declared LONG, not INTEGER PRIMARY KEY, so it does not alias rowid;
            // message_recipients and the views link to messages through the hidden rowid. The
            // later columns match those the two migrations add, so fresh and upgraded tables line
            // up.
            db.execSQL("CREATE TABLE messages (" +
                    "message_id LONG PRIMARY KEY," +
                    " sender_number LONG," +
                    " sender_name STRING," +
                    " created_at LONG," +
                    " direction INTEGER," +
                    " state INTEGER," +
                    " media_path STRING," +
                    " media_state INTEGER," +
                    " image_path STRING," +
                    " image_state INTEGER," +
                    " received_at LONG," +
                    " artist STRING," +
                    " album STRING," +
                    " title STRING," +
                    " recipients_count INTEGER," +
                    " duration LONG," +
                    " external_id STRING," +
                    " opened_at LONG," +
                    " video_id STRING," +
                    " video_type STRING," +
                    "message_type INTEGER DEFAULT 1," +
                    "original_mid LONG DEFAULT 0," +
                    "comment_body STRING," +
                    "love_state INTEGER DEFAULT 0," +
                    " username STRING," +
                    " playlist_id INTEGER DEFAULT 0" +
                    " );");

            db.execSQL("CREATE TABLE message_recipients (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " message_row_id LONG," +
                    " message_id LONG," +
                    " number STRING," +
                    " FOREIGN KEY(message_row_id) REFERENCES messages(rowid));");

            db.execSQL("CREATE TABLE playlists (" +
                    "playlist_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " title STRING," +
                    " created_at LONG," +
                    " total_minutes INTEGER," +
                    " p_type INTEGER DEFAULT 0," +
                    " p_order INTEGER" +
                    ");");

            // Playlist titles are unique ignoring case, so a playlist named like an existing one
            // in any letter case is rejected.
            db.execSQL("CREATE UNIQUE INDEX title ON playlists (title COLLATE NOCASE);");

            db.execSQL("CREATE TABLE playlist_medias (" +
                    "playlist_id LONG NOT NULL," +
                    " media_id LONG NOT NULL," +
                    " sort INTEGER," +
                    " PRIMARY KEY (playlist_id, media_id)" +
                    "FOREIGN KEY(playlist_id) REFERENCES playlists(playlist_id)," +
                    " FOREIGN KEY(media_id) REFERENCES medias(media_id)" +
                    ");");

            db.execSQL("CREATE TABLE recent_medias (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " media_id LONG NOT NULL," +
                    " UNIQUE(media_id)," +
                    " FOREIGN KEY(media_id) REFERENCES medias(media_id));");

            // UNIQUE(number) allows at most one contact per non-NULL number, so the views' join on
            // number finds at most one contact per message row.
            db.execSQL("CREATE TABLE contacts (" +
                    "contact_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " number STRING," +
                    " has_mm INTEGER," +
                    " name STRING," +
                    " is_manual BOOLEAN NOT NULL DEFAULT FALSE," +
                    " orig_number STRING," +
                    " contact_type INTEGER DEFAULT 0," +
                    " UNIQUE(number));");

            db.execSQL("CREATE TABLE picker_library (" +
                    "oid INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " otype INTEGER," +
                    " media_id INTEGER," +
                    " media_path STRING," +
                    " image_path STRING," +
                    " artist STRING," +
                    " album STRING," +
                    " title STRING," +
                    " duration LONG," +
                    " external_id STRING," +
                    " video_id STRING," +
                    " video_type STRING," +
                    " selected_image_path STRING" +
                    " );");

            db.execSQL("CREATE TABLE most_played (" +
                        "media_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " media_path STRING," +
                        " image_path STRING," +
                        " artist STRING," +
                        " album STRING," +
                        " title STRING," +
                        " duration LONG," +
                        " video_id STRING," +
                        " video_type STRING," +
                        " selected_image_path STRING," +
                        " view_count INTEGER DEFAULT 0," +
                        " last_played LONG DEFAULT 0," +
                        " hidden_in_most_played INTEGER DEFAULT 0," +
                        " username STRING" +
                        " );");

            // This table and the next match the definitions PlaylistMigration adds.
            db.execSQL("CREATE TABLE messages_playlists (" +
                        "playlist_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " title STRING," +
                        " created_at LONG," +
                        " total_minutes INTEGER" +
                        " );");

            db.execSQL("CREATE TABLE messages_playlist_medias (" +
                    "media_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "playlist_id INTEGER," +
                    " title STRING," +
                    " artist STRING," +
                    " image_path STRING," +
                    " duration LONG," +
                    " video_id STRING," +
                    " video_type STRING," +
                    " selected_image_path STRING," +
                    " username STRING" +
                    " );");

            // Each message becomes one row per recipient through the LEFT JOIN, or one row with
            // NULL recipient fields when it has none; display_number is the recipient's number
            // when direction equals 1 and the sender's otherwise, and in_addrbook is 1 only when a
            // contact with a non-empty number matches it.
            db.execSQL("CREATE VIEW numbered_messages AS " +
                    "SELECT " +
                    "   m.rowid AS message_row_id, " +
                    "   (CASE WHEN direction = 1 THEN r.number ELSE m.sender_number END) AS display_number, " +
                    "   c.name AS display_name, " +
                    "   c.contact_id AS contact_id, " +
                    "   c.contact_type AS contact_type, " +
                    "   r.id AS mr_id, " +
                    "   (CASE WHEN c.number IS NOT NULL AND c.number != '' THEN 1 ELSE 0 END) AS in_addrbook, " +
                    "   c.has_mm AS has_mm " +
                    "FROM " +
                    "   messages m LEFT JOIN " +
                    "   (SELECT * FROM message_recipients ORDER BY id DESC) as r ON " +
                    "   m.rowid = r.message_row_id LEFT JOIN " +
                    "   contacts c ON " +
                    "   display_number = c.number;"
            );

            // recent_recipients selects from numbered_messages, so it must be created after it.
            db.execSQL(ViewQueries.recentRecipientsView);
            db.execSQL(ViewQueries.normalContactsView);
            db.execSQL(ViewQueries.favoriteContactsView);

            // Runs after the playlists table exists, inside the same transaction, so a failed
            // insert also undoes the schema.
            insertDefaultPlaylists(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs migrations[oldVersion - 1] through migrations[newVersion - 2], so the array must
        // hold at least newVersion - 1 entries; from 1 to 3 the loop takes 0 then 1, running
        // MessageColumnsMigration then PlaylistMigration, and from 2 to 3 only PlaylistMigration.
        for (int version = oldVersion - 1; version < newVersion - 1; version++) {
            migrations[version].migrate(db);
        }
    }
}
