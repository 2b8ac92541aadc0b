/*
 * Forwards item clicks to onSongSelected with the view and position, like
 * PlaylistItemClickListener; onDestroyActionMode installs it when action mode ends.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.AdapterView;

class PlaylistResetItemClickListener implements AdapterView.OnItemClickListener {

    final PlaylistMultiChoiceListener listener;

    PlaylistResetItemClickListener(PlaylistMultiChoiceListener _listener) {
        listener = _listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        listener.activity.onSongSelected(view, position);
    }
}
