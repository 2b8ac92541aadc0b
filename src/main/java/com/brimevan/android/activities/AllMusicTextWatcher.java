package com.brimevan.android.activities;

import com.brimevan.android.libraries.SimpleTextWatcher;

/**
 * Search box watcher that stores each new text as the activity's last query and searches the
 * library with it on every keystroke.
 */
class AllMusicTextWatcher extends SimpleTextWatcher {
    final AllMusicActivity activity;

    AllMusicTextWatcher(AllMusicActivity allMusicActivity) {
        this.activity = allMusicActivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.lastQuery = s.toString();
        activity.searchLibrary(s.toString(), false);
    }
}
