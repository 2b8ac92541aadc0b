/*
 * Base activity for player screens that let the user set a cover image from an online search, the
 * camera or the gallery. showImageSourceDialog locks the screen to portrait, may pause playback,
 * and shows a four-item list. ImageSourceClickListener sends the tapped index to
 * handleImageSourceChoice, and ImageSourceCancelListener handles a dismissal. The camera and
 * gallery choices start another activity with request code 3 or 1, and onActivityResult passes the
 * resulting file path to cropImage. The class shares tmpImagePath, originalImagePath, playingMedia
 * and urlList with its superclass, and onPlaybackPrepared clears urlList so the next online search
 * fetches a new list.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class CoverImageActivity extends SongPlayerActivity {
    /**
     * Fills blank album and title fields from the tagged media.
     */
    @Override
    protected void onPlaybackPrepared() {
        // The superclass step runs first; after it, the two edit fields are filled from the media
        // stored as a tag on primaryEdit.
        super.onPlaybackPrepared();

        // Get the cached media data
        Media media = (Media) primaryEdit.getTag(R.id.TAG_MEDIA);
        // When no media is tagged, urlList and both fields are left unchanged.
        if (media != null) {
            // Clearing urlList means the next Find Cover choice in handleImageSourceChoice fetches
            // a new image list instead of retrying the old one.
            urlList = null;

            // Make sure we have values
            String album = primaryEdit.getText().toString().trim();
            String title = secondaryEdit.getText().toString().trim();
            // Typed text wins; only a blank field falls back to the media value, so a title of
            // only spaces is replaced by the media title.
            if (StringUtils.isBlank(album)) album = media.getAlbum();
            if (StringUtils.isBlank(title)) title = media.getTitle();

            // Update media model and input components
            media.setAlbum(album);
            // The model and the field get the same value, so they agree afterwards.
            primaryEdit.setText(album);
            media.setTitle(title);
            secondaryEdit.setText(title);
        }
    }

    /**
     * Shows the image source dialog.
     */
    protected void showImageSourceDialog(Context context, boolean isRemoveEnabled) {
        // Lock to portrait while the dialog is shown
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Pause the current player
        if (isRemoveEnabled) {
            // Playback is paused only when removal is enabled, the same condition under which
            // ImageSourceCancelListener resumes it.
            playbackService.pausePlayback();
        }

        // Prepare the choice set
        final String change = getString(R.string.button_find_photo_button);
        final String take = getString(R.string.button_camera_button);
        final String select = getString(R.string.button_library_button);
        final String cancel = getString(R.string.button_cancel_button);
        // The array order sets the index that handleImageSourceChoice switches on: 0 is the online
        // search, 1 the camera, 2 the gallery and 3 cancel.
        String[] choices = new String[] {change, take, select, cancel};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both listeners get the same isRemoveEnabled flag, so the cancel handler and the item
        // handler agree on whether playback was paused.
        builder.setTitle(getString(R.string.add_image_dialog_title))
            .setOnCancelListener(new ImageSourceCancelListener(this, isRemoveEnabled))
            .setItems(choices, new ImageSourceClickListener(this, isRemoveEnabled, context));

        builder.create().show();
    }

    /**
     * Acts on the tapped index and returns false for any index it does not handle, including 3 for
     * cancel, so that ImageSourceClickListener cancels the dialog. Each branch dismisses the
     * dialog itself, except the retry path, which returns true without dismissing.
     */
    protected boolean handleImageSourceChoice(DialogInterface dialog, int choice, boolean isRemoveEnabled, Context context) {
        boolean isHandled = true;
        switch (choice) {
            case 0: {
                Analytics.getInstance().trackEventWithLabel("Send Message", "Change Image", "Find Cover Online");
                Analytics.getInstance().logFacebookSimpleEvent("FindCoverOnline");

                // If we have already fetched a list of images,
                // just go back to retry loading
                if (urlList != null) {
                    // A list was already fetched, so loading is retried without fetching again.
                    retryLoadImage();
                    restoreOrientation();
                    return true;
                }

                // If we have not fetched anything, do it now
                fetchCoverImage(true, null);
                dialog.dismiss();
                break;
            }

            case 1: {
                Analytics.getInstance().trackEventWithLabel("Send Message", "Change Image", "Add Photo");

                // The app's own pictures directory is tried first; if it is unavailable, a folder
                // named after the app under the public pictures directory is used instead.
                File imageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (imageDir == null) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
                }
                if (imageDir != null) {
                    // mkdirs creates any missing parent folders; the exists check below catches a
                    // failed creation.
                    imageDir.mkdirs();
                }
                if (imageDir != null && !imageDir.exists()) {
                    // Without a usable directory the camera is not started and only an alert is
                    // shown, and its OK button takes no further action. The method still returns
                    // true, so the dialog is not cancelled.
                    UiUtils.showAlertDialog(context,
                        getString(R.string.dir_file_error),
                        getString(R.string.error_sd_card),
                        getString(R.string.button_ok_button),
                        new DirectoryErrorDismissListener(this),
                        null, null);
                    break;
                }

                // Create the intent to take a picture
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The file name carries a timestamp to the second, in the form
                // IMG_yyyyMMdd_HHmmss.jpg.
                Uri capturedImage = Uri.fromFile(new File(imageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg"));
                tmpImagePath = capturedImage.toString().replace("file://", "");
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImage);

                // Persist the existing image in case it needs recovery
                if (isRemoveEnabled) {
                    // The playing media and its album art path are saved before the camera opens,
                    // but only when removal is enabled and both the service and its current media
                    // are present.
                    if (playbackService != null) {
                        playingMedia = playbackService.getCurrentMedia();
                        if (playingMedia != null) {
                            originalImagePath = playingMedia.getAlbumArt();
                        }
                    }
                }

                // Launch camera activity
                startActivityForResult(takePictureIntent, 3);
                // The dialog is dismissed only after the camera activity has been requested.
                dialog.dismiss();
                break;
            }
            case 2: {
                Analytics.getInstance().trackEventWithLabel("Send Message", "Change Image", "Add Photo");
                Analytics.getInstance().logFacebookSimpleEvent("AddPhoto");

                // Persist the existing image in case it needs recovery
                if (isRemoveEnabled) {
                    // The current album art is captured here just as in the camera branch, before
                    // the picker opens.
                    if (playbackService != null) {
                        playingMedia = playbackService.getCurrentMedia();
                        if (playingMedia != null) {
                            originalImagePath = playingMedia.getAlbumArt();
                        }
                    }
                }

                // Launch image picker activity
                startActivityForResult(
                    MessageUtils.createImagePickerIntent(context), 1);
                // The dialog is dismissed only after the picker activity has been requested.
                dialog.dismiss();
                break;
            }
            default: {
                // Index 3 (cancel) and any other value end up here.
                isHandled = false;
                break;
            }
        }

        return isHandled;
    }

    /**
     * Receives the result of taking or choosing a photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // The superclass sees every result first; this method then acts only on request codes 3
        // and 1.
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Request code 4 needs no handling here
        if (requestCode == 4) {
            return;
        }

        // Handle the image result
        if (requestCode == 3) {
            // A camera result other than OK leaves tmpImagePath unused, and nothing is cropped.
            if (resultCode == RESULT_OK) {
                cropImage(tmpImagePath);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // If the result intent is null or has no data URI, nothing is cropped.
                Uri selectedImage = (resultIntent == null) ? null : resultIntent
                    .getData();
                if (selectedImage != null) {
                    // The picker gives a content:// URI and the crop step reads a file, so the
                    // image is copied to one first.
                    File picked = new File(ImageStorage.getImagePath("mm_pick_" + System.currentTimeMillis() + ".jpg"));
                    try {
                        // The copy target is named after the current time in milliseconds, so each
                        // pick writes to its own file.
                        ImageStorage.copyStreamToFile(picked, getContentResolver().openInputStream(selectedImage));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    cropImage(picked.getPath());
                }
            }
        }
    }
}
