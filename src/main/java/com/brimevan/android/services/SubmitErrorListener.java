package com.brimevan.android.services;

/**
 * No upload slot for a message row: the row is marked failed, as a failed send is, so it can be
 * retried.
 */
class SubmitErrorListener extends MessageStateErrorListener {
    final String videoType;

    SubmitErrorListener(DBIntentService service, Long rowId, String videoType) {
        super(service, rowId);
        this.videoType = videoType;
    }
}
