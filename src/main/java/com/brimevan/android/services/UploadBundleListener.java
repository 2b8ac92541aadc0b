/*
 * On an upload-slot response, takes the upload id from the response's aws_bundle entry and starts
 * UploadService with it and the message's row id, video id and type. With a cover path it asks for
 * the image-upload action, which uploads the cover and then sends the message. Otherwise it asks
 * for the submit action, which only sends. Either way the message is sent by UploadService on its
 * worker thread, not on this callback.
 */
package com.brimevan.android.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.brimevan.android.MMApplication;
import com.brimevan.android.models.AWSBundle;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Receives the upload slot for a message row and starts its upload: the cover first when there
 * is one, otherwise the message is submitted directly (as SaveMessageTask does).
 */
class UploadBundleListener implements Response.Listener<JSONObject> {
    final DBIntentService service;
    final Long rowId;
    /**
     * Local path of the cover image; null, empty or whitespace-only means the message has no
     * cover.
     */
    final String cover;
    final String videoId;
    final String videoType;

    UploadBundleListener(DBIntentService service, Long rowId, String cover, String videoId, String videoType) {
        this.service = service;
        this.rowId = rowId;
        this.cover = cover;
        this.videoId = videoId;
        this.videoType = videoType;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The entry is cast to AWSBundle, so the response must carry that object under aws_bundle.
        // A missing entry makes opt return null, and getData then throws.
        String uploadId = ((AWSBundle) response.opt("aws_bundle")).getData();
        Context context = MMApplication.getAppContext();
        // isNotBlank counts whitespace as missing, so a cover of " " takes the submit branch.
        if (StringUtils.isNotBlank(cover)) {
            context.startService(new Intent(context, UploadService.class)
                    .setAction("com.shellanoo.mm.ACTION_UPLOAD_IMAGE")
                    .putExtra("com.shellanoo.mm.EXTRA_UPLOAD_ID", uploadId)
                    .putExtra("com.shellanoo.mm.EXTRA_PATH", cover)
                    .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                    .putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", videoId)
                    .putExtra("com.shellanoo.mm.EXTRA_TYPE", videoType));
        } else {
            context.startService(new Intent(context, UploadService.class)
                    .setAction("com.shellanoo.mm.ACTION_SUBMIT_MESSAGE")
                    .putExtra("com.shellanoo.mm.EXTRA_UPLOAD_ID", uploadId)
                    .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
                    .putExtra("com.shellanoo.mm.EXTRA_VIDEO_ID", videoId)
                    .putExtra("com.shellanoo.mm.EXTRA_TYPE", videoType));
        }
    }
}
