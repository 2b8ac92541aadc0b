package com.brimevan.android.services;

import com.brimevan.android.MMApplication;
import com.brimevan.android.contacts.SaveMessageTask;
import com.brimevan.android.data.MessageStateChangedEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.request.UploadTokenRequest;

/**
 * Saves a forwarded message's recipients like SaveMessageTask, then asks for an upload slot and
 * sends the message from there, as a resend does.
 */
class NotifyRowTask extends SaveMessageTask {
    final DBIntentService service;
    final Long rowId;

    NotifyRowTask(DBIntentService service, Long rowId) {
        this.service = service;
        this.rowId = rowId;
    }

    /**
     * result: [1] rowId, [3] videoId, [4] videoType, [6] imagePath (SaveMessageTask's output).
     */
    @Override
    protected void handleResult(Object[] result) {
        String videoId = (String) result[3];
        String videoType = (String) result[4];
        String imagePath = (String) result[6];
        MMApplication.getRequestQueue().add(UploadTokenRequest.create(
                new UploadBundleListener(service, rowId, imagePath, videoId, videoType),
                new SubmitErrorListener(service, rowId, videoType)));
        BusProvider.getBus().post(new MessageStateChangedEvent());
    }
}
