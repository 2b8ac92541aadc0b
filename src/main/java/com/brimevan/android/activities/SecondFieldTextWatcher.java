/*
 * Mirrors FirstFieldTextWatcher for the secondary field: each finished edit hands secondaryEdit,
 * secondaryText and the edited text to the activity's placeholder-state update.
 */
package com.brimevan.android.activities;

import android.text.Editable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class SecondFieldTextWatcher extends SimpleTextWatcher {
    final SongPlayerActivity player;

    SecondFieldTextWatcher(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void afterTextChanged(Editable s) {
        SongPlayerActivity.accessUpdatePlaceholderState(player, player.secondaryEdit, player.secondaryText, s);
    }
}
