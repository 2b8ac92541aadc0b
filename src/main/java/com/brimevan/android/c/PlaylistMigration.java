/*
 * Upgrades a version-2 database to version 3: it adds messages.playlist_id and the
 * messages_playlists and messages_playlist_medias tables, then drops and rebuilds the
 * normal_contacts, numbered_messages and recent_recipients views. When upgrading from version 1 it
 * runs after MessageColumnsMigration, so contact_type already exists when the views are rebuilt.
 */
package com.brimevan.android.c;

import android.database.sqlite.SQLiteDatabase;

final class PlaylistMigration extends DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        // Existing messages get playlist_id 0.
        db.execSQL("ALTER TABLE messages ADD COLUMN playlist_id INTEGER DEFAULT 0");

        // Both new tables match their onCreate definitions column for column.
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

        // Drop and recreate the contact views
        db.execSQL("DROP VIEW normal_contacts");
        // As in MessageColumnsMigration, the drops lack IF EXISTS, so all three views must exist
        // beforehand.
        db.execSQL("DROP VIEW numbered_messages");
        db.execSQL("DROP VIEW recent_recipients");

        db.execSQL(ViewQueries.normalContactsView);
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

        // Created last because it selects from numbered_messages, rebuilt just above.
        db.execSQL(ViewQueries.recentRecipientsView);
    }
}
