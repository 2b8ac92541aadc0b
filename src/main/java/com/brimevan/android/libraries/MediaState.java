package com.brimevan.android.libraries;

/**
 * media_state and image_state of an outgoing message while its cover is uploaded.
 */
public class MediaState {
    public static final Integer UPLOADING = 1;
    public static final Integer UPLOADED = 2;
    public static final Integer FAILED = 3;
}
