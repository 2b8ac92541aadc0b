/*
 * Opens the player's context menu on click, but only while the playback service is bound.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.shellanoo.mm.R;

class ContextMenuClickListener implements View.OnClickListener {
    final SongPlayerActivity player;

    ContextMenuClickListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        if (player.playbackService != null) {
            // The root view is tagged with the menu id before the menu is shown, and it is
            // registered only around showContextMenu, so a later long press on it does not open
            // this menu.
            player.rootView.setTag(R.id.TAG_CONTEXT_MENU_ID, SongPlayerActivity.contextMenuTag);
            player.registerForContextMenu(player.rootView);
            player.rootView.showContextMenu();
            player.unregisterForContextMenu(player.rootView);
        }
    }
}
