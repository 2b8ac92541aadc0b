/*
 * Supplies the library activity's three pager pages, Messages, Explore and Playlists, and the
 * drawables for each tab's left and right states.
 */
package com.brimevan.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimevan.android.fragments.LibraryPageFragment;
import com.brimevan.android.fragments.ExploreFragment;
import com.brimevan.android.fragments.MessagesFragment;
import com.brimevan.android.fragments.PlaylistsFragment;
import com.brimevan.android.views.TabBoundsProvider;
import com.shellanoo.mm.R;

/**
 * The page count comes from the titles array, so titles and the switch cases must stay in step.
 */
class LibraryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements TabBoundsProvider {
	final LibraryActivity activity;
	private final String[] titles;
	public LibraryPagerAdapter(LibraryActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		titles = new String[] {activity.getString(R.string.messages_nav_bar_title),
				activity.getString(R.string.tab_trending),
				activity.getString(R.string.playlists_tab_label)};
	}

	@Override
	public Fragment getItem(int position) {
		// The Messages fragment is kept on the activity and reused for later calls; Explore and
		// Playlists are new instances on every call.
		if (activity.libraryFragment == null) {
			activity.libraryFragment = MessagesFragment.newInstance();
		}
		LibraryPageFragment target;
		switch (position) {
		case 0:
			target = activity.libraryFragment;
			break;
		case 1:
			ExploreFragment exploreFragment = ExploreFragment.newInstance();
			target = exploreFragment;
			Bundle arguments = new Bundle();
			// The Explore page is told not to show playlists, which have their own page.
			arguments.putBoolean("com.shellanoo.mm.EXTRA_SHOW_PLAYLISTS", false);
			exploreFragment.setArguments(arguments);
			break;
		case 2:
			target = PlaylistsFragment.newInstance();
			break;
		default:
			// Positions outside 0–2 throw.
			throw new IllegalArgumentException("Invalid count specified in library adapter");
		}
		return target;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public int getTabLeft(int target) {
		int value;
		switch (target) {
		case 0:
			value = R.drawable.tab_inbox;	
			break;
		case 1:
			// While firstTime is true, the Explore tab's left drawable is its active one.
			value = (activity.firstTime == true) ? R.drawable.tab_explore_active : R.drawable.tab_explore;
			break;
		case 2:
			value = R.drawable.tab_playlist;
			break;
		default:
			throw new IllegalArgumentException("Invalid count specified in library adapter");
		}
		return value;
	}

	@Override
	public int getTabRight(int target) {
		int value;
		switch (target) {
		case 0:
			// While firstTime is true, the Messages tab's right drawable is the inactive one;
			// otherwise it is the active one.
			value = (activity.firstTime == true) ? R.drawable.tab_inbox : R.drawable.tab_inbox_active;
			break;
		case 1:
			value = R.drawable.tab_explore_active;
			break;
		case 2:
			value = R.drawable.tab_playlist_active;
			break;
		default:
			throw new IllegalArgumentException("Invalid count specified in library adapter");
		}
		return value;
	}

}
