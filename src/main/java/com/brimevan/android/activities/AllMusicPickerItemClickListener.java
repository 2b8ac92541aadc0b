/*
 * In the picker, a tap on a song row reads the Media stored in the row's tag, logs an analytics
 * event, and opens song message creation with the activity's reply bundle. Rows without a Media
 * tag do nothing.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.shellanoo.mm.R;

class AllMusicPickerItemClickListener implements AdapterView.OnItemClickListener {

    final AllMusicPickerActivity activity;

    AllMusicPickerItemClickListener(AllMusicPickerActivity host) {
        activity = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Media song = (Media) view.getTag(R.id.TAG_MEDIA);

        if (song != null) {
            Analytics.getInstance().trackEventWithLabel(
                    "Send Message", "My Music", "Playlists-AllMusic");
            MessageUtils.openSongCreate(activity, song, activity.replyBundle);
        }
    }

}
