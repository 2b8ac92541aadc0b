package com.brimevan.android.models;

/**
 * A media at its position in a playlist. Items sort by position.
 */
public class MediaPosition implements Comparable {

    private Media media;
    private int position;

    public MediaPosition(Media media, int position) {
        this.media = media;
        this.position = position;
    }

    public Media getMedia() {
        return media;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Throws ClassCastException for anything but a MediaPosition.
     */
    @Override
    public int compareTo(Object obj) {
        return Integer.compare(position, ((MediaPosition) obj).position);
    }
}
