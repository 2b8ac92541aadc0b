/*
 * Delayed step of OverlayToggleClickListener that calls showCommentMode(false) on the player after
 * the keyboard has been asked to hide.
 */
package com.brimevan.android.activities;

class HideOverlayRunnable implements Runnable {
    final OverlayToggleClickListener parent;

    HideOverlayRunnable(OverlayToggleClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.player.showCommentMode(false);
    }
}
