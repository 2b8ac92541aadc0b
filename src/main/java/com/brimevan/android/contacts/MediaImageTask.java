/*
 * Prepares a media message in the background. doInBackground hands its arguments to prepareMedia,
 * which takes the Media from the bundle or from song list 0, inserts it as a message and, for an
 * album-art URL starting with http, calls downloadImage. That method fetches the art through
 * Volley, saves it as a JPEG and swaps the album art for the local path. The task result is the
 * media and row id, or null when nothing was stored.
 */
package com.brimevan.android.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class MediaImageTask extends AsyncTask<Object, Void, Object[]> {
    private boolean downloadImage(Media media, Long rowId) {
        Context context = MMApplication.getAppContext();
        Bitmap bitmap = null;
        boolean result = false;
        // The file name combines the row id and the clock, e.g. row 42 gives m_42_ followed by the
        // current milliseconds, so repeated downloads for one row get distinct files.
        String name = "m_" + rowId + "_" + System.currentTimeMillis();
        String imagePath = ImageStorage.getMediaImagePath(name);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Screen width in dp, used as both the max width and the max height; e.g. 1080 px at
        // density 3.0 gives 360.
        int size = (int) (metrics.widthPixels / metrics.density);

        // Keeps the remote URL before the album art is replaced by a local path or cleared below.
        media.setSourceUrl(media.getAlbumArt());

        RequestFuture<Bitmap> requestFuture = RequestFuture.newFuture();
        ImageRequest request = new ImageRequest(media.getAlbumArt(), requestFuture, size, size, null, requestFuture);
        MMApplication.getRequestQueue().add(request);

        try {
            // Blocks this background thread until Volley delivers; the future is both listener and
            // error listener, so request errors arrive as ExecutionException.
            bitmap = requestFuture.get();
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            media.setAlbumArt(imagePath);
            result = true;
        } catch (InterruptedException e) {
            result = false;
        } catch (ExecutionException e) {
            result = false;
        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        }
        finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // After this method returns, the album art holds either the local file path or null.
        if (!result) {
            media.setAlbumArt(null);
        }

        return result;
    }

    protected Object[] prepareMedia(Object... args) {
        Media media = null;

        // args[0] must be a Bundle or null; a null bundle leaves media null.
        Bundle extras = (Bundle) args[0];
        Object[] result = null;

        if (extras != null) {
            media = extras.getParcelable("com.shellanoo.mm.EXTRA_MEDIA");

            if (media == null) {
                // Without a parcelled Media, the index picks from song list 0 and defaults to its
                // first entry.
                int index = extras.getInt("com.shellanoo.mm.EXTRA_INDEX", 0);
                ArrayList playlist = ((MMApplication) MMApplication.getAppContext().getApplicationContext()).getSongList(0);

                if (playlist != null) {
                    media = (Media) playlist.get(index);
                }
            }
        }

        Long rowId = MessageUtils.insertMediaMessage(media);

        // A null or -1 row id means the message was not stored, and the task returns null.
        if (media != null && rowId != null && rowId != -1) {
            media.setThumbnailUrl("out_" + System.currentTimeMillis());
            if (media.getAlbumArt() != null && media.getAlbumArt().startsWith("http")) {
                downloadImage(media, rowId);
            }
            result = new Object[]{media, rowId};
        }

        return result;
    }

    @Override
    protected Object[] doInBackground(Object... args) {
        return prepareMedia(args);
    }
}
