/*
 * Holds one message cell's child views, found by id once when the view is first bound, so bindView
 * can reuse them through the view's tag instead of searching on every bind. The equalizer
 * animation is taken from the equalizer image's background, so starting or stopping it drives that
 * image.
 */
package com.brimevan.android.adapters;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;

class MessageViewHolder {

    public FrameLayout  messageCell;
    public ImageView    statusIcon;
    public RobotoTextView nameText;
    public RobotoTextView recipientsText;
    public RobotoTextView feedbackText;
    public TextView     mediaDataText;
    public TextView     dateText;
    public ProgressBar  progressBar;
    public ImageView    equalizerImage;
    public ImageView    pausedEqualizerImage;
    public AnimationDrawable    equalizerAnimation;

    final MessageCursorAdapter adapter;

    public MessageViewHolder(MessageCursorAdapter mAdapter, View view) {
        adapter = mAdapter;
        messageCell = (FrameLayout) view.findViewById(R.id.message_cell);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        nameText = (RobotoTextView) view.findViewById(R.id.tv_name);
        recipientsText = (RobotoTextView) view.findViewById(R.id.tv_recipients_count);

        feedbackText = (RobotoTextView) view.findViewById(R.id.tv_feedback);
        // Focus is requested once, when the holder is built, not on each bind.
        feedbackText.requestFocus();

        mediaDataText = (TextView) view.findViewById(R.id.tv_media_data);
        dateText = (TextView) view.findViewById(R.id.tv_date);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        equalizerImage = (ImageView) view.findViewById(R.id.iv_equ);
        pausedEqualizerImage = (ImageView) view.findViewById(R.id.iv_equ_paused);
        // The cast throws ClassCastException unless the iv_equ background is an AnimationDrawable,
        // so the layout has to supply one.
        equalizerAnimation = (AnimationDrawable) equalizerImage.getBackground();
    }
}
