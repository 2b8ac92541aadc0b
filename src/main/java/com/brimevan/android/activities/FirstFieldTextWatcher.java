/*
 * After each edit of the primary field, passes the field, its companion primaryText view and the
 * new text to the activity's placeholder-state update.
 */
package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class FirstFieldTextWatcher extends SimpleTextWatcher {
    final SongPlayerActivity player;

    FirstFieldTextWatcher(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void afterTextChanged(Editable s) {
        SongPlayerActivity.accessUpdatePlaceholderState(player, player.primaryEdit, player.primaryText, s);
    }
}
