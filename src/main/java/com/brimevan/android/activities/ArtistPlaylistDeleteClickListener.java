/*
 * Handles the choice made in an artist row's option dialog. Choosing the first item deletes the
 * song, and any other choice cancels the dialog. Deletion sends the song id to two services in
 * turn: first the database service to remove it from the library, then the playback service to
 * remove it by id.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brimevan.android.models.Media;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;

class ArtistPlaylistDeleteClickListener implements DialogInterface.OnClickListener {

    final ArtistPlaylistLongClickListener listener;
    final Media media;

    ArtistPlaylistDeleteClickListener(ArtistPlaylistLongClickListener activity, Media songAtPosition) {
        listener = activity;
        media=songAtPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the delete entry, the first option built by the long-click listener.
        if(which==0){
            Context ctx = listener.activity;
            Intent intent = new Intent(ctx, DBIntentService.class)
                    .setAction("com.shellanoo.mm.ACTION_DELETE_MEDIA_FROM_LIBRARY")
                    .putExtra("com.shellanoo.mm.EXTRA_ID", media.getId());
            ctx.startService(intent);

            intent = new Intent(ctx, MusicAudioServiceForground.class)
                    .setAction("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID")
                    .putExtra("com.shellanoo.mm.EXTRA_ID", media.getId());
            ctx.startService(intent);
        }
        else {
            dialog.cancel();
        }
    }
}
