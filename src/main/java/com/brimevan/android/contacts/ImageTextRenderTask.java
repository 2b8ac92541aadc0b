/*
 * Builds a captioned cover image and uploads it. run loads the cover through Picasso, scaled and
 * center-cropped to the ImageText width and height, and falls back to a bundled default cover when
 * no path is given or loading fails. renderText lays out the caption in an off-screen EditText and
 * captures it as a bitmap. Both are drawn onto one ARGB canvas and saved as JPEG by saveToFile.
 * The inherited upload runs only when that save reports success; otherwise an error broadcast is
 * sent.
 */
package com.brimevan.android.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.ImageText;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Renders the caption over a cover image and writes the result to imageText.customImagePath, the
 * same path handed to MediaUploader as the upload source. Only then does it upload.
 */
public class ImageTextRenderTask extends MediaUploader {
    /**
     * Caption settings and target pixel size, read by renderText, saveToFile and run.
     */
    private ImageText imageText;
    /**
     * Set by renderText and cleared in run's finally block, so the drawing cache behind the
     * returned caption bitmap can be released there.
     */
    private FrameLayout layout;

    /**
     * imageText is dereferenced in the super call, so it must be non-null.
     */
    public ImageTextRenderTask(String uploadId, boolean notify, long rowId, ImageText imageText, String videoId, String type, String username) {
        super(uploadId, imageText.customImagePath, notify, rowId, videoId, type, username);
        this.imageText = imageText;
    }

    /**
     * Builds a detached view tree of the target size and measures and lays it out by hand, since
     * it is never attached to a window. It returns the layout's drawing cache as the caption
     * bitmap; that cache belongs to the layout and run destroys it afterwards.
     */
    private Bitmap renderText(Context context) {
        layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(imageText.width, imageText.height));

        EditText editText = new EditText(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageText.width, imageText.height);
        // The margins offset the caption inside the frame; with left 20 the text box starts 20 px
        // in while keeping the full frame width.
        lp.leftMargin = imageText.left;
        lp.topMargin = imageText.top;

        editText.setSingleLine(false);
        editText.setLayoutParams(lp);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(0, 0, 0, 0);

        String font = imageText.fontName;
        if (font != null) {
            // Font names are resolved as asset paths, so fontName must name a file under the app's
            // assets.
            Typeface typeface = Typeface.createFromAsset(MMApplication.getAppContext().getAssets(), font);
            editText.setTypeface(typeface);
        }

        // Size is in raw pixels, matching the pixel dimensions width and height used for the layout.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageText.textSize);
        editText.setText(imageText.text);
        editText.setTextColor(imageText.textColor);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(editText);

        // EXACTLY specs force the frame to the requested pixel size; a detached view that is never
        // measured and laid out has zero size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(imageText.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageText.height, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, imageText.width, imageText.height);
        layout.buildDrawingCache();

        return layout.getDrawingCache();
    }

    /**
     * Overwrites the file at imageText.customImagePath with a JPEG at quality 90. Returns true once
     * the stream opened and compress ran.
     */
    private boolean saveToFile(Bitmap bitmap) {
        boolean result = false;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageText.customImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failed close is only logged and does not change result, which is already true
                // once compress has run.
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void run() {
        // Looper.prepare throws if the thread already has a Looper, so it is only called when none
        // exists.
        Looper myLooper = Looper.myLooper();
        if (myLooper == null) {
            Looper.prepare();
        }
        Context context = MMApplication.getAppContext();

        Bitmap coverBitmap = null;
        Bitmap textBitmap = null;
        Bitmap combinedBitmap = null;
        Picasso picasso = Picasso.with(context);
        RequestCreator coverPicture = null;
        boolean result = false;
        Uri parseUri;

        // A blank imagePath goes straight to the bundled default cover.
        if (StringUtils.isBlank(imageText.imagePath)) {
            coverPicture = picasso.load(R.drawable.default_cover);
        } else {
            parseUri = MessageUtils.parseUri(imageText.imagePath);
            coverPicture = picasso.load(parseUri);
        }

        // Fall back to the default cover when the remote image cannot be loaded
        if (StringUtils.isNotBlank(imageText.imagePath)) {
            try {
                coverBitmap = coverPicture.resize(imageText.width, imageText.height).centerCrop().get();
            } catch (IOException e) {
                // Switching coverPicture here makes the load below fetch the default cover instead
                // of the failing path.
                coverPicture = picasso.load(R.drawable.default_cover);
                coverBitmap = null;
            }
        }

        try {
            // Runs in every case: it loads the chosen path, or the default cover after a blank
            // path or a failed first load.
            coverBitmap = coverPicture.resize(imageText.width, imageText.height).centerCrop().get();
            textBitmap = renderText(context);
            combinedBitmap = Bitmap.createBitmap(imageText.width, imageText.height, Bitmap.Config.ARGB_8888);

            BitmapDrawable coverDrawable = new BitmapDrawable(context.getResources(), coverBitmap);
            BitmapDrawable textDrawable = new BitmapDrawable(context.getResources(), textBitmap);
            coverDrawable.setBounds(0, 0, imageText.width, imageText.height);
            textDrawable.setBounds(0, 0, imageText.width, imageText.height);

            Canvas canvas = new Canvas(combinedBitmap);
            // The cover is drawn first so the caption, drawn second over its transparent
            // background, lands on top.
            coverDrawable.draw(canvas);
            textDrawable.draw(canvas);

            // result stays false if any step above throws, which leads to the error broadcast
            // below.
            result = saveToFile(combinedBitmap);
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Bitmaps are recycled after the JPEG is written, whether or not rendering succeeded.
            if (textBitmap != null) {
                textBitmap.recycle();
            }
            if (combinedBitmap != null) {
                combinedBitmap.recycle();
            }
            if (layout != null) {
                layout.destroyDrawingCache();
                layout = null;
            }
        }

        if (result) {
            super.run();
        } else {
            // Sent only when rendering or saving failed; the inherited run and its upload are
            // skipped.
            context.sendBroadcast(buildErrorIntent(true, 100));
        }
    }
}
