/*
 * Stores recipients and message details for an existing message row in the background, then starts
 * the matching service on the main thread. insertMessage writes both in one transaction and packs
 * the values into an array that onPostExecute passes through handleResult to startUpload. Messages
 * with an image or caption go to the image upload action; others go straight to submission.
 */
package com.brimevan.android.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.models.ImageText;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.UploadService;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

public class SaveMessageTask extends AsyncTask<Object, Void, Object[]> {

    protected Object[] insertMessage(Object... args) {
        // Arguments are positional: row id, recipient set, upload id, video id, video type, image
        // path, username, and an optional ImageText at index 7; a wrong type fails the cast.
        long rowId = (Long) args[0];
        LinkedHashSet recipients = (LinkedHashSet) args[1];
        String uploadId = (String) args[2];
        String videoId = (String) args[3];
        String videoType = (String) args[4];
        String imagePath = (String) args[5];
        String username = (String) args[6];
        ImageText imageText = null;

        if (args.length > 7) {
            imageText = (ImageText) args[7];
        }

        boolean result = true;
        MmDatabaseHelper mmdb = MmDatabaseHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = mmdb.getWritableDatabase();
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            ArrayList<String> list = new ArrayList<String>(recipients);

            // Each recipient becomes one message_recipients row keyed by the message row id; the
            // loop walks from the end, so rows are inserted in reverse of the set's order.
            for (int i = list.size() - 1; i >= 0; i--) {
                cv.clear();
                cv.put("message_row_id", rowId);
                cv.put("number", list.get(i));
                db.insert("message_recipients", null, cv);
            }

            cv.clear();
            cv.put("image_path", imagePath);
            // Saved with state ERROR, which SendMessageRunnable requires before it queues and
            // sends the message.
            cv.put("state", MessageState.ERROR);
            cv.put("video_id", videoId);
            cv.put("video_type", videoType);
            cv.put("username", username);
            // created_at is stored in whole seconds.
            cv.put("created_at", (int) (System.currentTimeMillis() / 1000));
            cv.put("recipients_count", recipients.size());
            db.update("messages", cv, "rowid = ?", new String[]{String.valueOf(rowId)});
            cv.clear();
            // Without this mark endTransaction rolls back, so an exception before it undoes every
            // insert and the update and propagates out of the task.
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        // result is true whenever this line is reached; the array order here is what startUpload
        // unpacks.
        return new Object[]{result, rowId, uploadId, videoId, videoType, username, imagePath, imageText};
    }

    protected void handleResult(Object[] messageFeedback) {
        startUpload(messageFeedback);
    }

    @Override
    protected Object[] doInBackground(Object... args) {
        return insertMessage(args);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        handleResult(result);
    }

    protected boolean startUpload(Object[] result) {
        // result[0] is the stored flag; index 1 holds the row id for both branches.
        boolean messageStored = result != null && (Boolean) result[0];
        Long rowId = (Long) result[1];

        Context context = MMApplication.getAppContext();
        if (messageStored) {
            String uploadId = (String) result[2];
            String videoId = (String) result[3];
            String videoType = (String) result[4];
            String username = (String) result[5];
            String imagePath = (String) result[6];
            ImageText imageText = (ImageText) result[7];

            // With a null uploadId nothing is started.
            if (uploadId != null) {
                // A caption alone takes the image route, even when the image path is blank.
                if (imageText != null || StringUtils.isNotBlank(imagePath)) {
                    context.startService(new Intent(context, UploadService.class)
                            .setAction("com.shellanoo.mm.ACTION_UPLOAD_IMAGE")
                            .putExtra("com.shellanoo.mm.EXTRA_UPLOAD_ID", uploadId)
                            .putExtra("com.shellanoo.mm.EXTRA_PATH", imagePath)
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                            .putExtra("com.shellanoo.mm.EXTRA_IMAGE_TEXT", imageText)
                            .putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", videoId)
                            .putExtra("com.shellanoo.mm.EXTRA_TYPE", videoType)
                            .putExtra("com.shellanoo.mm.EXTRA_USERNAME", username)
                    );
                } else {
                    context.startService(new Intent(context, UploadService.class)
                            .setAction("com.shellanoo.mm.ACTION_SUBMIT_MESSAGE")
                            .putExtra("com.shellanoo.mm.EXTRA_UPLOAD_ID", uploadId)
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                            .putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", videoId)
                            .putExtra("com.shellanoo.mm.EXTRA_TYPE", videoType)
                            .putExtra("com.shellanoo.mm.EXTRA_USERNAME", username)
                    );
                }
            }
        } else {
            // When the message was not stored, the row is marked DELIVERED through DBIntentService
            // with notification on.
            context.startService(
                    new Intent(context, DBIntentService.class)
                            .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                            .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
                            .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
        }
        return messageStored;
    }
}
