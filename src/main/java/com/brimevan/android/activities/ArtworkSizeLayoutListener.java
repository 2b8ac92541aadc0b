/*
 * Sizes the player's cover artwork to a square once layout has run. It reads the root view's
 * measured height, derives the square's side from the given size, caps it at maxSize, and applies
 * it to both the cover wrapper and the image. It removes itself first, so each registration fires
 * only once.
 */
package com.brimevan.android.activities;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brimevan.android.libraries.ViewUtils;

class ArtworkSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SongPlayerActivity player;
    final int size;
    final int maxSize;

    ArtworkSizeLayoutListener(SongPlayerActivity player, int size, int maxSize) {
        this.player = player;
        this.size = size;
        this.maxSize = maxSize;
    }

    @Override
    public void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(player.rootView, this);
        // The side is the space left after the root view's measured height, e.g. size 1200 and a
        // root height of 400 give 800, then capped by maxSize.
        player.containerWidth = size - player.rootView.getMeasuredHeight();
        if (player.containerWidth > maxSize) {
            player.containerWidth = maxSize;
        }
        int fitWidth = player.containerWidth;

        ViewGroup.LayoutParams layoutParams = player.coverWrapper.getLayoutParams();
        layoutParams.width = fitWidth;
        layoutParams.height = fitWidth;
        player.coverWrapper.requestLayout();
        player.coverWrapper.setTag(fitWidth);

        layoutParams = player.coverImage.getLayoutParams();
        layoutParams.width = fitWidth;
        layoutParams.height = fitWidth;
        player.coverImage.requestLayout();

        player.rootView.getLayoutParams().height = size;
        player.rootView.requestLayout();
    }
}
