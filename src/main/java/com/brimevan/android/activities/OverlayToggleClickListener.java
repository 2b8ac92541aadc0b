/*
 * Click handler on the player that, outside landscape, either leaves comment mode or toggles
 * playback. When the comment field is visible, it hides the keyboard and leaves comment mode 100
 * ms later through HideOverlayRunnable. Otherwise, it toggles play and pause only if the player
 * overlay is absent or not visible.
 */
package com.brimevan.android.activities;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import com.brimevan.android.libraries.UiUtils;

class OverlayToggleClickListener implements View.OnClickListener {
    final SongPlayerActivity player;

    OverlayToggleClickListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        //only react in portrait orientation.
        if (player.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (player.commentEdit != null && player.commentEdit.getVisibility() == View.VISIBLE) {
                //hide keyboard, then leave comment mode.
                UiUtils.hideKeyboard(player, player.commentEdit);
                new Handler().postDelayed(new HideOverlayRunnable(this), 100);
            } else if (player.playerOverlay == null || player.playerOverlay.getVisibility() != View.VISIBLE) {
                SongPlayerActivity.accessTogglePlayPause(player);
            }
        }
    }
}
