/*
 * Loads the message list from the local SQLite database on a background thread as a CursorLoader.
 * The query joins numbered_messages with messages and medias, then groups so each message yields
 * one row. An optional text filter adds a case-insensitive match on the display title. The last
 * cursor is kept in mCursor: onStartLoading hands it back while it is open, and onReset cancels
 * any running load and closes it.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brimevan.android.c.MmDatabaseHelper;

import org.apache.commons.lang3.StringUtils;

public class MessageListLoader extends CursorLoader {
    private static boolean sLoaded = false;
    private Cursor mCursor;
    private String mFilter = "";

    public MessageListLoader(Context context, String filter) {
        super(context);
        // A null or blank filter is allowed; queryMessages then leaves out the title condition and
        // its argument.
        this.mFilter = filter;
    }

    private Cursor queryMessages(SQLiteDatabase db) {
        // The query drops FAILED and SEEN messages, incoming rows with no recipients, incoming
        // rows whose type is neither of the two incoming types, and types outside 1 to TYPE_LIMIT
        // minus one; the GROUP_CONCAT subqueries gather all recipient names and numbers for the
        // message, and newest rowid sorts first.
        String query = new StringBuilder("SELECT    mes.message_id AS _id, n.message_row_id AS rowid, mes.state AS state,    mes.direction AS direction, mes.recipients_count AS recipients_count,    mes.created_at AS created_at, mes.media_path AS media_path,    mes.image_path AS image_path, medias.media_id AS media_id, mes.artist AS artist,    mes.album AS album, mes.title AS title, medias.duration AS duration,    n.display_name AS display_name,    IFNULL(n.display_name, n.display_number) AS display_title,    mes.opened_at AS opened_at,    mes.external_id as external_id, mes.video_id AS video_id, mes.video_type AS video_type, medias.selected_image_path AS selected_image_path,    mes.username as username, mes.playlist_id as playlist_id,   (SELECT GROUP_CONCAT(display_name)    FROM numbered_messages n2    WHERE n2.message_row_id = n.message_row_id    GROUP BY n2.message_row_id) AS recipients_list,   (SELECT GROUP_CONCAT(display_number)    FROM numbered_messages n2    WHERE n2.message_row_id = n.message_row_id    GROUP BY n2.message_row_id) AS recipients_numbers_list,    mes.image_path AS image_path, mes.message_type AS message_type, mes.comment_body AS comment_body, mes.love_state AS love_state,    (SELECT m2.image_path FROM messages m2 where m2.message_id=mes.original_mid) AS original_msg_image_path,    (SELECT 1 FROM messages m3 where m3.message_id=mes.original_mid) AS original_msg_exists FROM    numbered_messages n LEFT JOIN    messages mes ON    n.message_row_id = mes.rowid LEFT OUTER JOIN    medias ON    mes.video_id = medias.video_id WHERE    state != ? AND state != ? AND    NOT (direction = ? AND mes.recipients_count = 0) AND    NOT (mes.message_type != ? AND mes.message_type != ? AND direction = ?) AND     (mes.message_type > 0 AND mes.message_type < ?) ").append(StringUtils.isNotBlank(this.mFilter) ? "AND LOWER(display_title) LIKE ? " : "").append("GROUP BY    mes.rowid ORDER BY    mes.rowid DESC, mes.created_at DESC, n.mr_id ASC").toString();
        // Arguments must follow placeholder order: seven fixed values, plus the LIKE pattern only
        // when the filter clause was appended; filter "Ann" binds "%ann%", matching any title
        // containing it.
        return db.rawQuery(query, StringUtils.isNotBlank(this.mFilter) ? new String[]{MessageState.FAILED.toString(), MessageState.SEEN.toString(), Direction.INCOMING.toString(), MessageType.INCOMING_TYPE.toString(), MessageType.INCOMING_ALT_TYPE.toString(), Direction.INCOMING.toString(), MessageType.TYPE_LIMIT.toString(), this.mFilter != null ? String.format("%%%s%%", new Object[]{this.mFilter.toLowerCase()}) : ""} : new String[]{MessageState.FAILED.toString(), MessageState.SEEN.toString(), Direction.INCOMING.toString(), MessageType.INCOMING_TYPE.toString(), MessageType.INCOMING_ALT_TYPE.toString(), Direction.INCOMING.toString(), MessageType.TYPE_LIMIT.toString()});
    }

    @Override
    public Cursor loadInBackground() {
        // When no database is returned, the previous cursor, possibly null, is returned unchanged.
        SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
        if (db != null) {
            this.mCursor = queryMessages(db);
        }
        return this.mCursor;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancelling the load first keeps a running query from finishing after the cursor has been
        // closed here.
        onStopLoading();
        if (this.mCursor != null && !this.mCursor.isClosed()) {
            this.mCursor.close();
        }
        this.mCursor = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is delivered without querying again. A fresh query runs when no open
        // cursor is cached.
        if (this.mCursor != null && !this.mCursor.isClosed()) {
            deliverResult(this.mCursor);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
