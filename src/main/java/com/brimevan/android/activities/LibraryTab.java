package com.brimevan.android.activities;

/**
 * The three tabs of LibraryActivity.
 */
public enum LibraryTab {

	/**
	 * Declared in the same order as the pager positions 0, 1 and 2 in LibraryPagerAdapter.
	 */
	MESSAGES,
	EXPLORE,
	PLAYLISTS;

}
