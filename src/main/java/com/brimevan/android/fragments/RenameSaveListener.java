/*
 * Handles the save button of the playlist rename dialog. With non-blank text, it sets the
 * in-memory item's title and asks the database service to rename the playlist with the stored id.
 * The dialog is dismissed in every case.
 */
package com.brimevan.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.brimevan.android.models.RankedItem;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.views.MMEditText;

import org.apache.commons.lang3.StringUtils;

class RenameSaveListener implements View.OnClickListener {
    /**
     * The fragment is reached through owner.owner to get the Activity that starts the service.
     */
    final com.brimevan.android.fragments.PlaylistsMultiChoiceListener owner;
    final MMEditText text;
    final RankedItem item;
    final int id;
    final Dialog dialog;

    RenameSaveListener(
            com.brimevan.android.fragments.PlaylistsMultiChoiceListener multiChoiceListener,
            MMEditText text, RankedItem item, int id,
            Dialog dialog) {
        owner = multiChoiceListener;
        this.text = text;
        this.item = item;
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input saves nothing, but the dialog still closes below.
        if (StringUtils.isNotBlank(text.getText())) {
            // The item keeps the raw text while the service receives the trimmed text. For
            // example, " Road " is shown as typed but sent as "Road".
            item.setTitle(text.getText().toString());
            owner.owner
                    .getActivity()
                    .startService(
                            new Intent(owner.owner
                                    .getActivity(), DBIntentService.class)
                                    .setAction(
                                            "com.shellanoo.mm.ACTION_RENAME_PLAYLIST")
                                    .putExtra(
                                            "com.shellanoo.mm.EXTRA_PLAYLIST_ID",
                                            id)
                                    .putExtra(
                                            "com.shellanoo.mm.EXTRA_PLAYLIST",
                                            text.getText().toString()
                                                    .trim()));
        }
        dialog.dismiss();
    }
}
