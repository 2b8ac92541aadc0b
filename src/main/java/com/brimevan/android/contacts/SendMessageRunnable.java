/*
 * Sends one saved message to the server. run reads the message row only while it is still in state
 * ERROR with its image uploaded or absent, and joins its recipients through queryRecipients. It
 * then marks the row QUEUED and queues a feedback request with track details on the shared Volley
 * queue. The response and error listeners get this runnable so they can act on rowId.
 */
package com.brimevan.android.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.libraries.MediaState;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.request.MessageFeedbackRequest;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SendMessageRunnable implements Runnable {
    public static final String TAG = SendMessageRunnable.class.getName();

    private String videoId;
    private String username;
    private String uploadId;
    private String videoType;
    /**
     * Package-private so the response listeners can read the message row id.
     */
    long rowId;

    public SendMessageRunnable(long rowId, String uploadId, String trackId, String videoType, String username) {
        this.videoId = null;
        this.rowId = rowId;
        this.uploadId = uploadId;
        this.videoId = trackId;
        this.videoType = videoType;
        this.username = username;
    }

    /**
     * Returns the recipient numbers joined by commas, e.g. n1 and n2 give n1,n2. With no recipient
     * rows GROUP_CONCAT yields NULL, so null is returned.
     */
    private String queryRecipients(SQLiteDatabase db) {
        String result = null;
        String[] selectionArgs = new String[]{String.valueOf(rowId)};
        Cursor rc = null;

        try {
            rc = db.rawQuery("SELECT GROUP_CONCAT(number) FROM message_recipients WHERE    message_recipients.message_row_id = ?", selectionArgs);

            if (rc != null && rc.moveToFirst()) {
                result = rc.getString(0);
            }
        } finally {
            if (rc != null) {
                rc.close();
            }
        }
        return result;
    }

    @Override
    public void run() {
        Cursor c = null;

        try {
            MmDatabaseHelper mmdb = MmDatabaseHelper.getInstance();
            SQLiteDatabase db = mmdb.getWritableDatabase();

            if (db != null) {
                // A message with an image waits until image_state is UPLOADED; a null or empty
                // image_path skips that wait.
                String query = "SELECT media_path, image_path, artist, album, title, duration FROM messages WHERE    rowid = ? AND    state = ? AND (           image_state = ? OR image_path IS NULL or image_path = ''   ) LIMIT 1";

                c = db.rawQuery(query, new String[]{String.valueOf(rowId), MessageState.ERROR.toString(), MediaState.UPLOADED.toString()});
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    String recipients = queryRecipients(db);
                    ContentValues cv = new ContentValues();
                    cv.put("state", MessageState.QUEUED);

                    // Only the caller that moves the message out of its saved state sends it
                    if (db.update("messages", cv, "rowid = ?", new String[]{String.valueOf(rowId)}) == 1) {
                        String path = c.getString(c.getColumnIndex("image_path"));
                        String artistName = c.getString(c.getColumnIndex("artist"));
                        String albumName = c.getString(c.getColumnIndex("album"));
                        String trackName = c.getString(c.getColumnIndex("title"));
                        Long duration= c.getLong(c.getColumnIndex("duration"));

                        // Blank artist and title fall back to app strings, and a blank album falls
                        // back to a fixed English text; other values are trimmed.
                        artistName = StringUtils.isBlank(artistName) ? MMApplication.getAppContext().getString(
                                R.string.default_artist_name) : artistName.trim();
                        albumName = StringUtils.isBlank(albumName) ? "Unknown Album" : albumName.trim();
                        trackName = StringUtils.isBlank(trackName) ? MMApplication.getAppContext().getString(R.string.default_song_title) : trackName.trim();

                        SendResponseListener listener = new SendResponseListener(this);

                        SendMessageErrorListener errorListener = new SendMessageErrorListener(this);

                        // The boolean flag tells the server whether an image path is stored for
                        // this message.
                        Request<JSONObject> request = MessageFeedbackRequest.sendMessage(uploadId, recipients, videoId, videoType, username, trackName, albumName, artistName, StringUtils.isNotBlank(path), duration, listener, errorListener);
                        MMApplication.getRequestQueue().add(request);
                    }
                }
            }
        } finally {
            // Closed even when the query or request building throws; queryRecipients closes its
            // own cursor.
            if (c != null) {
                c.close();
            }
        }
    }
}
