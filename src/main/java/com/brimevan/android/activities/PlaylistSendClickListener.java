package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

class PlaylistSendClickListener implements View.OnClickListener {

    final DraggablePlaylistActivity activity;

    PlaylistSendClickListener(DraggablePlaylistActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens until the adapter exists; the list and playlist id go to the app's song list
        // before ContactsActivity opens as a forwarded playlist send.
        if (activity.songsAdapter != null) {
            activity.app.setSongList(activity.songsAdapter.getSongList(), activity.playlist.getId());
            Intent sendIntent = new Intent(activity, ContactsActivity.class).putExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", false)
                    .putExtra("com.shellanoo.mm.EXTRA_SEND_PLAYLIST", true).putExtra("com.shellanoo.mm.EXTRA_TITLE", activity.playlist.getName()).putExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", true);
            activity.startActivity(sendIntent);
        }
    }
}
