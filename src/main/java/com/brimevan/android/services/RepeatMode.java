package com.brimevan.android.services;

/**
 * Repeat setting of the playback service. OFF stops at the end of the queue, ONE repeats the
 * current track, ALL wraps round the queue and SHUFFLE plays it in a shuffled order.
 */
public enum RepeatMode {
    OFF,
    ONE,
    ALL,
    SHUFFLE
}
