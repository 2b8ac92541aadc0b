package com.brimevan.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.contacts.ImageTextRenderTask;
import com.brimevan.android.contacts.MediaUploader;
import com.brimevan.android.contacts.SendMessageRunnable;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.models.ImageText;

/**
 * Sends saved messages, one intent at a time on the service's worker thread. A message with a
 * cover image has the image uploaded first; the send then reads the image state the upload left in
 * the row, so a failed upload sends nothing.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1L);
        String uploadId = intent.getStringExtra("com.shellanoo.mm.EXTRA_UPLOAD_ID");
        String videoId = intent.getStringExtra("com.shellanoo.mm.EXTRA_VIDEO_ID");
        String videoType = intent.getStringExtra("com.shellanoo.mm.EXTRA_TYPE");
        String username = intent.getStringExtra("com.shellanoo.mm.EXTRA_USERNAME");

        if ("com.shellanoo.mm.ACTION_UPLOAD_IMAGE".equals(action)) {
            ImageText imageText = intent.getParcelableExtra("com.shellanoo.mm.EXTRA_IMAGE_TEXT");
            // Text on the cover is first drawn into a new image, which is the one uploaded.
            if (imageText != null) {
                new ImageTextRenderTask(uploadId, false, rowId, imageText, videoId, videoType, username).run();
            } else {
                new MediaUploader(uploadId, intent.getStringExtra("com.shellanoo.mm.EXTRA_PATH"), false, rowId,
                        videoId, videoType, username).run();
            }
            new SendMessageRunnable(rowId, uploadId, videoId, videoType, username).run();
        } else if ("com.shellanoo.mm.ACTION_SUBMIT_MESSAGE".equals(action)) {
            new SendMessageRunnable(rowId, uploadId, videoId, videoType, username).run();
        } else if ("com.shellanoo.mm.ACTION_CANCEL_MESSAGE".equals(action)) {
            cancelMessage(rowId);
        }
    }

    /**
     * Deletes the draft row of a message left unsent, with its recipients. A draft is in state
     * MessageState.FAILED, as MessageUtils.insertMediaMessage writes it; a message saved for
     * sending has left that state and is kept.
     */
    private void cancelMessage(long rowId) {
        SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
        String row = String.valueOf(rowId);
        if (db.delete("messages", "rowid = ? AND state = ?", new String[]{row, MessageState.FAILED.toString()}) == 1) {
            db.delete("message_recipients", "message_row_id = ?", new String[]{row});
        }
    }
}
