/*
 * View holder that looks up the subviews of one artist row once, so the row can be rebound without
 * searching the view tree again. The equalizer animation is taken from the equalizer icon's
 * background.
 */
package com.brimevan.android.libraries;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shellanoo.mm.R;

public class ArtistRowHolder
{
    public ViewGroup rootView;
    public TextView indexText;
    public TextView primaryText;
    public TextView durationText;
    public ImageView equalizerIcon;
	public ImageView pausedEqualizerIcon;
	public AnimationDrawable equalizerAnimation;

    public ArtistRowHolder(View view)
    {
        this.rootView = (ViewGroup) view.findViewById(R.id.artist_root_view);
        this.indexText = (TextView) view.findViewById(R.id.tv_index);
        this.primaryText = (TextView) view.findViewById(R.id.tv_primary);
        this.durationText = (TextView) view.findViewById(R.id.tv_duration);
        this.equalizerIcon = (ImageView) view.findViewById(R.id.iv_equ);
        this.pausedEqualizerIcon = (ImageView) view.findViewById(R.id.iv_equ_paused);
    	// Needs the equalizer icon to exist and its background to be an AnimationDrawable; a
    	// missing icon throws NullPointerException and any other drawable throws
    	// ClassCastException.
    	this.equalizerAnimation = (AnimationDrawable)equalizerIcon.getBackground();
    }
}
