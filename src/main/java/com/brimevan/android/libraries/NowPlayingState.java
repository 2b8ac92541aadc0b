package com.brimevan.android.libraries;

/**
 * Which player screen the now-playing entry reopens, stored under NOW_PLAYING_STATE.
 */
public class NowPlayingState {
    public static final Integer LIBRARY = 0;
    public static final Integer MESSAGES = 1;
    public static final Integer EXPLORE = 2;
    public static final Integer CREATE = 3;
}
