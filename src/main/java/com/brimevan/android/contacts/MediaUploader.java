/*
 * Uploads a message's media to the server's upload-media endpoint and records the outcome for one
 * message row. run() turns an http(s) path into a local square JPEG through downloadMediaArt and
 * cropToSquare, checks that the file exists, and posts it as a multipart form through
 * postMultipart. Around the post it writes the row's state with updateMessageState, first
 * UPLOADING and then UPLOADED or FAILED. It then logs analytics events and broadcasts a result or
 * error intent built by buildResultIntent and buildErrorIntent.
 */
package com.brimevan.android.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MediaState;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.services.DBIntentService;
import com.shellanoo.mm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Media upload handling
 */
public class MediaUploader implements Runnable {

    public final static String TAG = MediaUploader.class.getName();

    /**
     * Starts as the caller's path or URL; run() replaces it with the local file path when the
     * media is downloaded first, and that value is later saved as image_path.
     */
    protected String mPath;
    protected String mUploadId;
    protected boolean mIsInline;
    /**
     * Row id of the message in the messages table, used both for the database update and for the
     * row id extra in every broadcast.
     */
    protected long mRowId;
    protected String mVideoId = null;
    protected String mVideoType = null;
    protected String mPreviewUrl = null;

    public MediaUploader(String id, String path, boolean isInline,
                         long rowId, String videoId, String videoType, String previewUrl) {
        mUploadId = id;
        mPath = path;
        mIsInline = isInline;
        mRowId = rowId;
        mVideoId = videoId;
        mVideoType = videoType;
        mPreviewUrl = previewUrl;
    }

    /**
     * Post a multi-part form to a URL
     *
     * @param urlString Post target
     * @param httpEntity Multi-part form as entity
     * @return HTTP response code, or zero if the post failed with an error
     */
    private static int postMultipart(String urlString, MultipartEntity httpEntity) {
        // Kept outside the try so the finally block can disconnect after success and failure
        // alike.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();
            // The read timeout is 10 seconds and the connect timeout 15 seconds; a timeout throws
            // and ends up returning 0.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The length and content type, including the multipart boundary, come from the entity
            // so the server can parse the parts it receives.
            urlConnection.addRequestProperty("Content-length", "" + httpEntity.getContentLength());
            urlConnection.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());

            OutputStream os = urlConnection.getOutputStream();
            httpEntity.writeTo(urlConnection.getOutputStream());
            os.close();
            urlConnection.connect();
            // Any status is returned as is; the caller counts only 200 as success.
            return urlConnection.getResponseCode();

        } catch (Exception e) {
            Log.e(TAG, "multipart post error " + e + "(" + urlString + ")");
            return 0;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Centre-crops to a square whose side is the shorter edge. For 400x300, newWidth and newHeight
     * are 300, cropW is 50 and cropH is 0. For 300x400, newHeight is 400 - 100 = 300, cropW is
     * clamped from -50 to 0 and cropH is 50.
     */
    public static Bitmap cropToSquare(Bitmap bitmap, String filename) {

        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;

        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;

        return  Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    /**
     * Returns null instead of a File when nothing exists at the path, so the caller can tell a
     * missing file apart.
     */
    private File getExistingFile(String path) {
        File file = new File(path);
        if (!file.exists())
            return null;
        return file;
    }

    /**
     * Blocks the calling thread until Volley delivers the bitmap, so it must run off the thread
     * that receives Volley responses. It returns null on interruption, request failure or write
     * failure.
     */
    private String downloadMediaArt(String imgUrl, Long messageRowId) {

        String imgPath = null;
        Bitmap bmp = null;
        FileOutputStream fos = null;

        // The name joins the row id and the current time, for example m_42_ followed by the
        // milliseconds, so repeated downloads for one message do not collide.
        imgPath = ImageStorage.getMediaImagePath("m_" + messageRowId + "_" + System.currentTimeMillis());

        DisplayMetrics metrics = MMApplication.getAppContext().getResources().getDisplayMetrics();
        // Converts the screen width to density-independent pixels, e.g. 1080 px at density 3 gives
        // 360. That value caps both the width and the height of the decoded image.
        int width = (int) (metrics.widthPixels / metrics.density);

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        ImageRequest request = new ImageRequest(imgUrl, future, width, width, null, future);
        MMApplication.getRequestQueue().add(request);

        try {
            // The file is created before waiting, so if the request yields a null bitmap the
            // returned path points to an empty file.
            new File(imgPath).createNewFile();
            bmp = future.get();
            if (bmp != null) {
                Log.e(TAG, "prepareNetworkMediaArt: before: " + bmp.getWidth() + " " + bmp.getHeight());
                bmp = MediaUploader.cropToSquare(bmp, imgPath);
                Log.e(TAG, "after: " + bmp.getWidth() + " " + bmp.getHeight());
                fos = new FileOutputStream(imgPath);
                // Saves as JPEG at quality 80, overwriting the empty file created above.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
            }
        } catch (InterruptedException ex) {
            return null;
        } catch (ExecutionException ex) {
            return null;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            // Recycles the cropped bitmap once it is written, because it is no longer needed after
            // compression.
            if (bmp != null)
                bmp.recycle();
        }

        return imgPath;
    }

    /**
     * Writes the given state, the video id and type, and the current mPath into the message row
     * selected by mRowId. SQLite errors are printed and otherwise ignored.
     */
    private void updateMessageState(int state) {
        SQLiteDatabase db = null;
        MmDatabaseHelper helper = null;
        try {
            helper = MmDatabaseHelper.getInstance();
            db = helper.getWritableDatabase();
            ContentValues updateValues = new ContentValues();
            updateValues.put("image_state", state);
            updateValues.put("media_state", MediaState.UPLOADED);
            updateValues.put("video_id", mVideoId);
            updateValues.put("video_type", mVideoType);
            updateValues.put("image_path", mPath);
            if (db != null)
                db.update("messages", updateValues, "messages.rowid = ?", new String[] {String.valueOf(mRowId)});
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
    }

    private void logImageBounds(String filePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Only the dimensions are read, and no pixel memory is allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;
        Log.e(TAG, "resizeImage: " + " width: " + width + "height: " + height);
    }

    protected Intent buildResultIntent(boolean notifyNewMessage) {
        return new Intent("com.shellanoo.mm.ACTION_UPLOAD_RESULT")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", mRowId)
                .putExtra("com.shellanoo.mm.EXTRA_SUCCESS", true);
    }

    /**
     * Starts from the result intent and then overwrites the success extra with false, since a
     * second putExtra with the same key replaces the first.
     */
    protected Intent buildErrorIntent(boolean notifyNewMessage, int errorCode) {
        return buildResultIntent(notifyNewMessage)
                .putExtra("com.shellanoo.mm.EXTRA_ERROR_CODE", errorCode)
                .putExtra("com.shellanoo.mm.EXTRA_SUCCESS", false);
    }
    
    public String getUploadId() { return mUploadId; }

    public String getVideoId() { return mVideoId; }

    public String getVideoType() { return mVideoType; }

    public long getRowId() { return mRowId; }

    public String getPreviewUrl() { return mPreviewUrl; }

    @Override
    public void run() {

        // Success stays false unless the post returns 200, so every early exit below is reported
        // as a failure.
        Context context = MMApplication.getAppContext();
        File fi = null;
        String inlineUrl = null;
        boolean success = false;
        boolean isUrl = false;
        Integer errorCode = null;

        try {
            // if the path is a URL, download the cover art first and use the local copy
            if (StringUtils.startsWithIgnoreCase(mPath, "http")) {
                // A failed download returns null, which the blank check below turns into error
                // code 1.
                mPath = downloadMediaArt(mPath, mRowId);
            }

            // a path that is still a URL is sent to the server as a URL
            if(StringUtils.startsWithIgnoreCase(mPath, "https://") ||
               StringUtils.startsWithIgnoreCase(mPath, "http://"))
            {
                isUrl = true;
                inlineUrl = mPath;
            } else {
                inlineUrl = mPath;
            }

            // Bounds are logged only for local paths, because a URL cannot be decoded from disk.
            if (!isUrl)
                logImageBounds(inlineUrl);
            boolean fileError = false;

            // The error code is 1 for an empty path and 2 for a local file that does not exist.
            // Any other failure gets 3 in the finally block.
            if (StringUtils.isBlank(inlineUrl)) {
                fileError = true;
                errorCode = 1;
            } else {
                if (!isUrl) {
                    fi = getExistingFile(inlineUrl);

                    if (null == fi) {
                        fileError = true;
                        errorCode = 2;
                    }
                }
            }

            // update upload status
            updateMessageState(MediaState.UPLOADING);

            // upload the URL or the file to the messenger server
            if (!fileError && null != mUploadId) {

                String postUrl = String.format("%s/%s", context.getString(R.string.api_base_url), "upload-media");
                MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                form.addPart("upload_id", new StringBody(mUploadId));
                if (isUrl) {
                    form.addPart("url", new StringBody(inlineUrl));
                } else {
                    // The extension is the text after the last dot, e.g. photo.JPG gives JPG, and
                    // it is sent alongside the file data.
                    String ext = FilenameUtils.getExtension(fi.getPath());
                    form.addPart("ext", new StringBody(ext));
                    form.addPart("filedata", new FileBody(fi));
                }
                success = postMultipart(postUrl, form) == HttpStatus.SC_OK;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // report the result even when the upload aborted
            String event;
            // Both analytics calls run on every path, including when an exception aborted the
            // upload.
            if (success)
                event = "Image Upload Success";
            else
                event = "Image Upload Failure";
            Analytics.getInstance().trackEvent("Send Message", event);
            Bundle params = new Bundle();
            params.putString("STATE", event);
            Analytics.getInstance().logFacebookEvent("SendMessage", params);

            // delete preview file (don't delete what user selected)
            if (fi != null && StringUtils.isNotBlank(inlineUrl) && !StringUtils.equalsIgnoreCase(mPath, inlineUrl))
                fi.delete();

            Integer mediaState = success ? MediaState.UPLOADED : MediaState.FAILED;
            // The final state, UPLOADED or FAILED, is written after the earlier UPLOADING state,
            // so the row's last value reflects the outcome.
            updateMessageState(mediaState);

            // update local database
            if (!success) {
                // On failure the database service is also asked to set the message state to
                // DELIVERED with notification enabled.
                context.startService(new Intent(context, DBIntentService.class)
                        .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                        .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", mRowId)
                        .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
                        .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
            }

            // dispatch results
            if (success) {
                context.sendBroadcast(buildResultIntent(false));
            }
            else {
                // Null means no file error was recorded, which covers a missing upload id, a
                // non-200 response or an exception.
                if (errorCode == null)
                   errorCode = 3;
                context.sendBroadcast(buildErrorIntent(false, errorCode));
            }
        }
    }
}
