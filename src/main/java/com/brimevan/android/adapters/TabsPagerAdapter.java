/*
 * Supplies tutorial pages to a view pager. Index 0 and 5 get a TutorialFragment, 4 a
 * TutorialVideoFragment and every other index a TutorialPageFragment, each also given the position
 * stored by setPosition. The page count is TutorialPageFragment.pages.length.
 */
package com.brimevan.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brimevan.android.fragments.TutorialFragment;
import com.brimevan.android.fragments.TutorialPageFragment;
import com.brimevan.android.fragments.TutorialVideoFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private int position;
    private int forcedPosition = -1;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // -2: item position changed, pages are recreated
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Fragment getItem(int index) {
        if (forcedPosition != -1) {
            index = forcedPosition;
        }

        if (index == 0 || index == 5) {
            return TutorialFragment.newInstance(index, this.position);
        } else if (index == 4){
            return TutorialVideoFragment.newInstance(index, this.position);
        }
        return TutorialPageFragment.newInstance(index, this.position);
    }

    @Override
    public int getCount() {
        return TutorialPageFragment.pages.length;
    }

    /**
     * Only fragments created after the call receive the new value. Because getItemPosition returns
     * -2, notifyDataSetChanged recreates every page so that each one gets it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
