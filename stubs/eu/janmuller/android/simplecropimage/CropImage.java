/*
 * Stand-in for simplecropimage's CropImage activity (eu.janmuller.android.simplecropimage, not
 * served): crops the image file at the "image-path" extra at once, with no crop screen, to the
 * centred largest part with the "aspectX":"aspectY" shape (1:1 when not given), writes it back to
 * that file as a JPEG and returns RESULT_OK with a file:// Uri of it as the
 * "com.shellanoo.mm.EXTRA_URI" extra, which SongPlayerActivity reads. An unreadable image returns
 * RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    /**
     * Big photos are decoded at a power-of-two reduction that keeps the shorter side at least this
     * long.
     */
    private static final int MIN_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("image-path"));
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        if (crop(file, aspectX, aspectY)) {
            // Not Uri.fromFile: the caller takes the path as toString() minus "file://", so the
            // path must stay unencoded (a folder name may hold a space).
            setResult(RESULT_OK, new Intent().putExtra("com.shellanoo.mm.EXTRA_URI",
                    Uri.parse("file://" + file.getPath())));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static boolean crop(File file, int aspectX, int aspectY) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= MIN_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap image = BitmapFactory.decodeFile(file.getPath(), options);
        if (image == null) {
            return false;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
