package com.brimevan.android.data;

/**
 * Bus event without data.
 */
public class LocalMediaCorruptedEvent {
}
