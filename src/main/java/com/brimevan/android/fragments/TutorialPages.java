package com.brimevan.android.fragments;

import com.shellanoo.mm.R;

/**
 * The tutorial's pages: the title, subtitle and image of each, by page index.
 */
class TutorialPages {

    /**
     * The three arrays are indexed together and must keep the same length, six here. A 0 entry in
     * images shows no image, as on the first and last pages.
     */
    public static final int[] images = {
            0,
            R.drawable.tutorial_explore,
            R.drawable.tutorial_playlists,
            R.drawable.tutorial_inbox,
            R.drawable.video,
            0
    };
    public static final int[] titles = {
            R.string.tutorial_welcome,
            R.string.tutorial_explore_title,
            R.string.tutorial_create_title,
            R.string.tutorial_send_title,
            R.string.tutorial_simple_title,
            R.string.tutorial_end_temp
    };
    public static final int[] subtitles = {
            R.string.tutorial_swipe,
            R.string.tutorial_explore_body,
            R.string.tutorial_create_body,
            R.string.tutorial_send_body,
            R.string.tutorial_simple_body,
            R.string.button_get_started
    };
}
