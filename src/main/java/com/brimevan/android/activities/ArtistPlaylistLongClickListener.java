/*
 * On a long press of a song row in the artist playlist, shows a two-item dialog (delete, then
 * cancel). The chosen item is handled by the delete click listener together with that row's song.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

class ArtistPlaylistLongClickListener implements AdapterView.OnItemLongClickListener {

    final ArtistPlaylistActivity activity;

    ArtistPlaylistLongClickListener(ArtistPlaylistActivity host) {
        activity = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Rows without a Media tag return false, leaving the long press unconsumed.
        boolean returnValue = false;
        Media m = (Media) view.getTag(R.id.TAG_MEDIA);
        if (m != null) {

            // Option order matters, because the delete listener treats index 0 as delete.
            String[] options = new String[] {
                    activity.getString(R.string.button_delete_button),
                    activity.getString(R.string.button_cancel_button) };

            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setItems(options, new ArtistPlaylistDeleteClickListener(this, m));
            ad.create().show();
            returnValue = true;
        }
        return returnValue;
    }
}
