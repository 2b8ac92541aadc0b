/*
 * Builds file paths for message and media images and copies streams into files. A path goes to a
 * Pictures folder under internal files when internal storage is requested or external storage is
 * not mounted; otherwise it goes to the app's external Pictures folder. Media images always
 * request external. copyStreamToFile creates the parent folders, copies in 1 KB chunks and closes
 * both streams.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.os.Environment;

import com.brimevan.android.MMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageStorage {

    /**
     * Create a message image path
     *
     * @param messageId Message ID
     * @return A String representing the path for the message's image
     */
    public static String getMessageImagePath(Long messageId, boolean useInternalStorage) {
        // A null messageId throws here; ID 42 gives "mm_msg_42_image.jpg".
        String fileName = String.format("mm_msg_%s_image.jpg", messageId.toString());
        return resolveImagePath(fileName, useInternalStorage);
    }

    public static String getMediaImagePath(String mediaId) {
        String fileName = String.format("mm_media_%s_image.jpg", mediaId);
        return getImagePath(fileName);
    }

    public static String resolveImagePath(String filename, boolean useInternalStorage) {
        Context context = MMApplication.getAppContext();

        String path = null;
        if (useInternalStorage || (!isExternalStorageMounted())) {
            File intFiles = context.getFilesDir();
            path = intFiles + File.separator + Environment.DIRECTORY_PICTURES + File.separator + filename;
        } else {
            File extFiles = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            path = extFiles + File.separator + filename;
        }
        return path;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean copyStreamToFile(File dst, InputStream is) {
        boolean result = false;

        try {
            // Ensure the directory exists first
            File parent = dst.getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked; a folder that cannot be created shows up as
                // a failure when the output stream opens.
                parent.mkdirs();
            }

            // Copy the stream to the dst file
            OutputStream os = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                // Set only after every chunk has been written and flushed; any exception leaves
                // the result false.
                result = true;
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The input stream is closed on every path, so callers must not reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getImagePath(String fileName) {
        return resolveImagePath(fileName, false);
    }
}
