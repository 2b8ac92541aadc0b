/*
 * Holds the credentials of one upload and carries them between components as a Parcelable. The
 * constructor takes the seven values from the upload-token response; writeToParcel and the
 * package-private Parcel constructor write and read them in one fixed order.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Upload credentials from the upload-token response. getData() gives the upload id that the
 * message is sent with.
 */
public class AWSBundle implements Parcelable {
    protected String region;
    protected String accessKey;
    protected String secretKey;
    protected String uploadId;
    protected String bucket;
    protected String sessionToken;
    /**
     * A Long rather than a long, so it may be null; writeValue and readValue keep a null through
     * the parcel.
     */
    protected Long expiry;

    public AWSBundle(String region, String accessKey, String secretKey, String uploadId, String bucket,
            String sessionToken, Long expiry) {
        this.region = region;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.uploadId = uploadId;
        this.bucket = bucket;
        this.sessionToken = sessionToken;
        this.expiry = expiry;
    }

    /**
     * Only the upload id has a getter; the other credentials stay inside the bundle.
     */
    public String getData() {
        return uploadId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match AWSBundle(Parcel).
        dest.writeValue(region);
        dest.writeValue(accessKey);
        dest.writeValue(secretKey);
        dest.writeValue(uploadId);
        dest.writeValue(bucket);
        dest.writeValue(sessionToken);
        dest.writeValue(expiry);
    }

    public static final Parcelable.Creator CREATOR = new AWSBundleCreator();

    AWSBundle(Parcel in) {

        // Values come back in the order writeToParcel wrote them. If two strings swapped places,
        // each would land in the other's field without any error; only the final Long read would
        // throw ClassCastException on a shift.
        region = (String) in.readValue(String.class.getClassLoader());
        accessKey = (String) in.readValue(String.class.getClassLoader());
        secretKey = (String) in.readValue(String.class.getClassLoader());
        uploadId = (String) in.readValue(String.class.getClassLoader());
        bucket = (String) in.readValue(String.class.getClassLoader());
        sessionToken = (String) in.readValue(String.class.getClassLoader());
        expiry = (Long) in.readValue(Long.class.getClassLoader());
    }
}
