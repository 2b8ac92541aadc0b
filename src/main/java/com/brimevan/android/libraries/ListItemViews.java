/*
 * Looks up a list row's child views by ID once, in the constructor, and keeps them in public
 * fields for reuse. A view missing from the row layout leaves its field null. The equalizer image
 * is the exception, because its background is read immediately, so the layout must contain iv_equ
 * with an AnimationDrawable background.
 */
package com.brimevan.android.libraries;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shellanoo.mm.R;

/**
 * A view holder for list items, so that child views are looked up only once
 */
public class ListItemViews {

    public ViewGroup rootView;
    public LinearLayout rootLine;
    public ImageView dragTouchView;
    public ImageView coverImage;
    public ImageView specialCoverImage;
    public TextView primaryText;
    public TextView viewMoreText;
    public TextView secondaryText;
    public ImageView equalizerImage;
    public ImageView equalizerPausedImage;
    public ImageView addToPlaylistImage;
    public AnimationDrawable equalizerAnimation;

    public ListItemViews(View v) {
        rootView = (ViewGroup) v.findViewById(R.id.root_view);
        rootLine = (LinearLayout) v.findViewById(R.id.root_line);
        dragTouchView = (ImageView) v.findViewById(R.id.draganddrop_touchview);
        coverImage = (ImageView) v.findViewById(R.id.iv_cover);
        specialCoverImage = (ImageView) v.findViewById(R.id.iv_special_cover);
        primaryText = (TextView) v.findViewById(R.id.tv_primary);
        viewMoreText = (TextView) v.findViewById(R.id.tv_view_more);
        secondaryText = (TextView) v.findViewById(R.id.tv_secondary);
        equalizerImage = (ImageView) v.findViewById(R.id.iv_equ);
        equalizerPausedImage = (ImageView) v.findViewById(R.id.iv_equ_paused);
        addToPlaylistImage = (ImageView) v.findViewById(R.id.iv_add_to_playlist);
        // Throws NullPointerException if iv_equ is absent, and ClassCastException if its
        // background is not an AnimationDrawable.
        equalizerAnimation = (AnimationDrawable) equalizerImage.getBackground();
    }
}
