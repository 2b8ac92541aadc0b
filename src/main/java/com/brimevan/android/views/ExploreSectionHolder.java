package com.brimevan.android.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shellanoo.mm.R;

/**
 * Holds the views of an explore section header: the provider icon, the provider name (letter) and
 * the rest of the label (title).
 */
public class ExploreSectionHolder {
    public ImageView icon;
    public TextView title;
    public TextView letter;

    public ExploreSectionHolder(View rootView) {
        icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        title = (TextView) rootView.findViewById(R.id.tv_title);
        letter = (TextView) rootView.findViewById(R.id.tv_letter);
    }
}
