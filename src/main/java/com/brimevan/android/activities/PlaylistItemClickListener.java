/*
 * Forwards item clicks to DraggablePlaylistActivity.onSongSelected through the multi-choice
 * listener; onCreateActionMode installs it when action mode starts.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.AdapterView;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

    final PlaylistMultiChoiceListener listener;

    PlaylistItemClickListener(PlaylistMultiChoiceListener _listener) {
        listener = _listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        listener.activity.onSongSelected(view, position);
    }
}
