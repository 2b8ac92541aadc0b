/*
 * Upgrades a version-1 database to version 2 through one SQLiteDatabase. It adds columns to
 * contacts, messages, playlists and medias, rebuilds the message and contact views on the new
 * contact_type column, seeds the default playlists, rewrites message states by direction and adds
 * the most_played table. Several statements depend on earlier ones, so reordering them can break
 * the upgrade.
 */
package com.brimevan.android.c;

import android.database.sqlite.SQLiteDatabase;

import com.brimevan.android.libraries.Direction;
import com.brimevan.android.libraries.MessageState;

final class MessageColumnsMigration extends DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        // Add new contact_type column to contacts
        db.execSQL("ALTER TABLE contacts ADD COLUMN contact_type INTEGER DEFAULT 0");

        // Drop old views, create new ones
        db.execSQL("DROP VIEW numbered_messages");
        // None of the drops uses IF EXISTS, so all three views must already exist in the old
        // schema or execSQL throws.
        db.execSQL("DROP VIEW recent_recipients");
        db.execSQL("DROP VIEW normal_contacts");

        // Created after contact_type is added to contacts, because the view reads c.contact_type;
        // the definition matches onCreate and PlaylistMigration, so keep all three copies in step.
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

        // recent_recipients selects from numbered_messages, so it must come after that view;
        // normal_contacts also needs contact_type.
        db.execSQL(ViewQueries.recentRecipientsView);
        db.execSQL(ViewQueries.normalContactsView);

        // Add message_type, original_mid, comment_body and love_state columns to messages
        db.execSQL("ALTER TABLE messages ADD COLUMN message_type INTEGER DEFAULT 1");
        // On existing rows these read back as the defaults: message_type 1, original_mid and
        // love_state 0, comment_body NULL.
        db.execSQL("ALTER TABLE messages ADD COLUMN original_mid LONG DEFAULT 0");
        db.execSQL("ALTER TABLE messages ADD COLUMN comment_body STRING");
        db.execSQL("ALTER TABLE messages ADD COLUMN love_state INTEGER DEFAULT 0");

        // Add playlist type and order to playlists table
        db.execSQL("ALTER TABLE playlists ADD COLUMN p_type INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE playlists ADD COLUMN p_order INTEGER");

        // Runs only after p_type and p_order exist, since every insert names both columns.
        MmDatabaseHelper.insertDefaultPlaylists(db);

        // Existing rows are rewritten by direction alone: every outgoing message becomes READ and
        // every incoming one DRAFT, whatever its previous state.
        db.execSQL("UPDATE messages SET state = ? WHERE direction = ?",
                new String[]{MessageState.READ.toString(), Direction.OUTGOING.toString()});

        db.execSQL("UPDATE messages SET state = ? WHERE direction = ?",
                new String[]{MessageState.DRAFT.toString(), Direction.INCOMING.toString()});

        // Add most_played table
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

        // Add username column to medias and messages
        db.execSQL("ALTER TABLE medias ADD COLUMN username STRING");
        // Existing medias and messages rows get a NULL username.
        db.execSQL("ALTER TABLE messages ADD COLUMN username STRING");
    }
}
