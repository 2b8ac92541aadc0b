/*
 * Reacts to DownloadManager completion broadcasts. It looks the download up by ID and reads the
 * message ID and the storage flag packed into the download's description. It then starts
 * DBIntentService with ACTION_DOWNLOAD_COMPLETE, a success flag and, on success, the local file
 * URI. Any other action, any other status, or a download the query does not find starts no
 * service.
 */
package com.brimevan.android.libraries;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.brimevan.android.services.DBIntentService;

/**
 * Listens for finished downloads and reports their result to DBIntentService
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Log.d("DownloadReceiver", "received intent for incomplete DownloadReceiver action: " + action);
        } else {
            // A missing extra yields 0, and the query then filters on that value.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor c = null;
            try {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                c = manager.query(query);

                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    // Get message ID and external storage flag from description
                    String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                    // Splits the description on "|": field 0 is the message ID and field 2 is "1"
                    // for external storage, while field 1 is not read. For example, "42|x|1" means
                    // message 42 on external storage. Fewer than three fields, or a non-numeric
                    // first field, throws here.
                    String[] splitDesc = description.split("\\|");
                    long messageId = Long.valueOf(splitDesc[0]);
                    boolean onExternalStorage = splitDesc[2].equals("1");

                    // Only successful and failed downloads are reported; other statuses end here
                    // without starting the service.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Uri downloadFileUri = Uri.parse(uri);

                        Intent serviceIntent = new Intent(context, DBIntentService.class)
                                .setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE")
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                                .putExtra("com.shellanoo.mm.EXTRA_SUCCESS", true)
                                .putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", onExternalStorage)
                                .putExtra("com.shellanoo.mm.EXTRA_URI", downloadFileUri);
                        context.startService(serviceIntent);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // The failure intent carries no URI.
                        Intent serviceIntent = new Intent(context, DBIntentService.class)
                                .setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE")
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                                .putExtra("com.shellanoo.mm.EXTRA_SUCCESS", false)
                                .putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", onExternalStorage);
                        context.startService(serviceIntent);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when parsing the description throws.
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
