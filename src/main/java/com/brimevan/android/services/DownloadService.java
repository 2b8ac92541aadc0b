package com.brimevan.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.brimevan.android.MMApplication;

/**
 * Downloads message covers to the path DBIntentService chose. DownloadRequest reports a finished
 * download to DBIntentService; a failure is reported by reportDownloadFailed.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.shellanoo.mm.ACTION_DOWNLOAD_COVER".equals(intent.getAction())) {
            downloadCover(intent.getStringExtra("com.shellanoo.mm.EXTRA_URI"),
                    intent.getStringExtra("com.shellanoo.mm.EXTRA_PATH"),
                    intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1),
                    intent.getBooleanExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", false),
                    0);
        }
        return START_NOT_STICKY;
    }

    /**
     * Queues the download of url into path. attempt counts the tries for this message: 0 for the
     * first, 1 for a retry with the URL from cover-url.
     */
    void downloadCover(String url, String path, long messageId, boolean onExternalStorage, int attempt) {
        DownloadRequest request = new DownloadRequest(this, Request.Method.GET, url,
                new DownloadErrorListener(this, messageId, onExternalStorage),
                path, messageId, onExternalStorage, url);
        request.setShouldCache(false);
        MMApplication.getRequestQueue().add(request);
    }

    /**
     * Tells DBIntentService the cover could not be fetched, so the message goes back to DELIVERED.
     */
    void reportDownloadFailed(long messageId, boolean onExternalStorage) {
        startService(new Intent(this, DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE")
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
                .putExtra("com.shellanoo.mm.EXTRA_SUCCESS", false)
                .putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", onExternalStorage));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
