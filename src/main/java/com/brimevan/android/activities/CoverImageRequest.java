/*
 * Volley request that downloads an image, writes it to a new timestamped file in image storage,
 * and recompresses it to a 500 by 500 centre-cropped JPEG unless it is already square and no wider
 * than 1000 pixels. Parsing runs on Volley's worker thread, which allows the blocking Picasso get
 * call. On delivery the current media's source URL is updated, originalImagePath records the file
 * path when storeResult is false, and the path goes to the activity's onCroppedImage.
 */
package com.brimevan.android.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MessageUtils;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;

class CoverImageRequest extends Request<String> {
    final SongPlayerActivity activity;
    /**
     * Holds the media string passed to the constructor, not the request URL passed to super.
     */
    final String url;
    final WeakReference activityRef;
    final boolean storeResult;


    CoverImageRequest(SongPlayerActivity activity, int method, String url, Response.ErrorListener listener, String media, WeakReference activityRef, boolean storeResult) {
        super(method, url, listener);
        this.activity = activity;
        this.url = media;
        this.activityRef = activityRef;
        this.storeResult = storeResult;
    }

    /**
     * Returning 0 makes every pair of these requests compare as equal in Volley's ordering.
     */
    @Override
    public int compareTo(Request<String> other) {
        return 0;
    }

    @Override
    protected void deliverResponse(String response) {
        // The source URL is set before the liveness check, so it changes even after the activity
        // reference has been cleared.
        activity.currentMedia.setSourceUrl(url);
        if (activityRef.get() != null) {
            if (!storeResult) {
                activity.originalImagePath = response;
            }
            activity.onCroppedImage(response, storeResult);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Any status other than 200 is reported as an error, and no file is written for it.
        if (response.statusCode != 200) {
            return Response.error(new VolleyError(response));
        }
        try {
            // The millisecond timestamp gives each download its own file name, and the stream
            // overwrites rather than appends.
            String path = ImageStorage.getImagePath("mm_crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(path, false);
            IOUtils.write(response.data, outputStream);
            outputStream.close();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the width and height without allocating memory for the
            // pixels.
            options.inJustDecodeBounds = true;

            // get bound dimensions
            FileInputStream fileInputStream = new FileInputStream(path);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            // Example: a 1200x1200 image is too wide and a 400x300 image is not square, so both
            // are redrawn at 500x500; an 800x800 image is kept as downloaded.
            if (options.outHeight != options.outWidth || options.outWidth > 1000) {
                // The recompressed JPEG, at quality 90, overwrites the same path.
                Bitmap bitmap = Picasso.with(activity).load(MessageUtils.parseUri(path)).resize(500, 500).centerCrop().get();
                FileOutputStream croppedStream = new FileOutputStream(path, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, croppedStream);
                croppedStream.close();
            }
            return Response.success(path, null);
        } catch (Exception e) {
            // Any I/O or decoding failure becomes a VolleyError, so the error listener runs
            // instead of deliverResponse.
            return Response.error(new VolleyError(e));
        }
    }
}
