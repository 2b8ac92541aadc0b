package com.brimevan.android.data;

import com.brimevan.android.models.Media;

/**
 * Posted by the playback service when the queue moves to another track. forward is false for a
 * move to the previous track (backward is its opposite); animate asks the player screen to slide
 * the cover.
 */
public class MediaQueueEvent {
    public final Media media;
    public final boolean forward;
    public final boolean backward;
    public final boolean animate;

    public MediaQueueEvent(Media media, boolean forward, boolean animate) {
        this.media = media;
        this.forward = forward;
        this.backward = !forward;
        this.animate = animate;
    }
}
