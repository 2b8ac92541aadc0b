package com.brimevan.android.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long-press handler that does nothing and returns false, so the long click is left unconsumed.
 */
class AllMusicItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AllMusicActivity activity;

    AllMusicItemLongClickListener(AllMusicActivity allMusicActivity) {
        this.activity = allMusicActivity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        return false;
    }
}
