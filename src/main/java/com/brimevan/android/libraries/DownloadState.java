package com.brimevan.android.libraries;

/**
 * media_state and image_state of a received message while its files are fetched.
 */
public class DownloadState {
    public static final Integer DOWNLOADING = 1;
    public static final Integer DOWNLOADED = 2;
}
