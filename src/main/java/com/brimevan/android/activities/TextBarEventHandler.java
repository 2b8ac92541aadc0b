/*
 * Otto subscriber that applies text bar events to the create screen. A font or color choice
 * restyles the overlay text. Done hides the keyboard, clears focus and lifts the orientation lock.
 * A video-on event shows the right action-bar icon and enables the add-to-playlist button. It
 * receives events only while registered on a bus.
 */
package com.brimevan.android.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.brimevan.android.data.ColorSelectedEvent;
import com.brimevan.android.data.FontChangedEvent;
import com.brimevan.android.data.TextBarDoneEvent;
import com.brimevan.android.data.VideoOnEvent;
import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

class TextBarEventHandler {
    final SongActivityCreate activity;

    TextBarEventHandler(SongActivityCreate activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onTextBarFontSelected(FontChangedEvent event) {
        int index = event.getFontIndex();
        // The event index picks an entry in FONT_FILES, so it has to lie within that array's
        // bounds.
        String font_file = SongActivityCreate.FONT_FILES[index];
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), font_file);
        activity.overlayView.setTypeface(tf, Typeface.NORMAL);
        // The chosen asset path is stored as a tag on the overlay view, next to the typeface it
        // produced.
        activity.overlayView.setTag(R.id.TAG_FONT_NAME_ID, font_file);
    }

    @Subscribe
    public void onTextBarDoneClicked(TextBarDoneEvent event) {
        UiUtils.hideKeyboard(activity, activity.overlayView);
        activity.overlayView.clearFocus();
        // The remove-photo button is shown again only when showRemovePhoto is set; this handler
        // never hides it.
        if (activity.showRemovePhoto)
            activity.removePhotoButton.setVisibility(View.VISIBLE);
        activity.restoreOrientation();
    }

    @Subscribe
    public void onTextBarColorSelected(ColorSelectedEvent event) {
        // Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException for
        // a color it does not recognise.
        activity.overlayView.setTextColor(Color.parseColor(event.color));
    }

    @Subscribe
    public void onVideoIsOn(VideoOnEvent event) {
        activity.actionBarView.getIvRight().setVisibility(View.VISIBLE);
        View controlsView = activity.controlsWrapper;
        // The button is looked up inside controlsWrapper rather than in the whole activity layout.
        View button = controlsView.findViewById(R.id.btn_add_to_playlist);
        button.setEnabled(true);
    }
}
