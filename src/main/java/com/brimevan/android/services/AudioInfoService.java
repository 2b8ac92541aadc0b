package com.brimevan.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brimevan.android.MMApplication;
import com.brimevan.android.request.StreamUrlRequest;

/**
 * Looks up a playable stream URL for a media file name over stream-url. The answer is posted on
 * the bus as a YoutubeInfoEvent that echoes the file name, so the player can drop answers for
 * media that is no longer current.
 */
public class AudioInfoService extends Service {

    /**
     * Starts a lookup. type is the media's file path value: "1" for YouTube, "2" for SoundCloud.
     */
    public static void startLoad(Context context, String fileName, String type) {
        context.startService(new Intent(context, AudioInfoService.class)
                .putExtra("com.shellanoo.mm.EXTRA_FILE_NAME", fileName)
                .putExtra("com.shellanoo.mm.EXTRA_TYPE", type));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent.getStringExtra("com.shellanoo.mm.EXTRA_FILE_NAME");
        StreamUrlListener listener = new StreamUrlListener(this, fileName, startId);

        MMApplication.getRequestQueue().add(StreamUrlRequest.create(fileName,
                intent.getStringExtra("com.shellanoo.mm.EXTRA_TYPE"), listener, listener));

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
